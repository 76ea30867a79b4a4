/*
 * Carries a schedule message with four string fields, read from and written to a JSON object under
 * matching literal keys in parseData and packData. getDigest builds the preview from a localized
 * label, fetched through the application context that DemoCache returns. That context must be
 * available before a digest is requested.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.DemoCache;

import java.util.Locale;

public class ScheduleAttachment extends CustomAttachment {

    private String subject;
    private String scheduleTime;
    private String scheduleId;
    private String meetingRoomName;

    public ScheduleAttachment() {
        super(59);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Expects a non-null data object; any key that is absent leaves its field null.
        subject = data.getString("subject");
        scheduleTime = data.getString("scheduleTime");
        meetingRoomName = data.getString("meetingRoomName");
        scheduleId = data.getString("scheduleId");
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put("subject", subject);
        object.put("scheduleTime", scheduleTime);
        object.put("meetingRoomName",meetingRoomName);
        object.put("scheduleId",scheduleId);
        return object;
    }

    @Override
    public String getDigest() {
        // Example: with label text L and subject "Weekly sync" the result is "[L]Weekly sync"; a
        // null subject is printed as "null".
        return String.format(Locale.getDefault(), "[%s]%s", DemoCache.getContext().getString(R.string.input_panel_schedule), subject);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getMeetingRoomName() {
        return meetingRoomName;
    }

    public void setMeetingRoomName(String meetingRoomName) {
        this.meetingRoomName = meetingRoomName;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
}
