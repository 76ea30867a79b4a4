/*
 * Holds a meeting-record message payload of four values and converts it to and from a flat JSON
 * object, using the key constants declared below. parseData fills the fields from received JSON,
 * and packData builds outgoing JSON from the same fields. getDigest gives the short preview text.
 * Both conversions must keep using the same key strings, or a round trip loses data.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

public class RtcMeetingRecordAttachment extends CustomAttachment {

    /**
     * Key constants shared by parseData and packData, so both directions of the round trip agree
     * on names.
     */
    private static final String RECORD_NAME = "recordName";
    private static final String MEETING_NAME = "meetingName";
    private static final String TIME = "time";
    private static final String URL = "url";

    private String recordName;
    private String meetingName;
    private long time;
    private String url;

    public RtcMeetingRecordAttachment() {
        super(56);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A null object leaves every field holding its previous value rather than clearing it.
        if (data == null) {
            return;
        }
        recordName = data.getString(RECORD_NAME);
        meetingName = data.getString(MEETING_NAME);
        // getLongValue yields 0 when the key is absent, so a missing time reads as 0 instead of
        // failing.
        time = data.getLongValue(TIME);
        url = data.getString(URL);
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put(RECORD_NAME, recordName);
        object.put(MEETING_NAME, meetingName);
        object.put(TIME, time);
        object.put(URL, url);
        return object;
    }

    @Override
    public String getDigest() {
        // A fixed bracketed prefix followed by the record name; a null name is printed as "null".
        return String.format("[灵犀会议]%s", recordName);
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "RtcMeetingRecordAttachment{" +
                "recordName='" + recordName + '\'' +
                ", meetingName='" + meetingName + '\'' +
                ", time=" + time +
                ", url='" + url + '\'' +
                '}';
    }
}
