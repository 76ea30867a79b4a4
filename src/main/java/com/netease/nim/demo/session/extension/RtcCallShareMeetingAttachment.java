/*
 * Custom attachment of type 55 that shares a meeting still running after a call ended. It holds
 * the room id, subtitle, share code and meeting name. parseData and packData use the same four
 * keys, and the digest is a fixed bracketed prefix followed by the meeting name.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 *
 * 通话结束会议未结束
 */
public class RtcCallShareMeetingAttachment extends CustomAttachment{
    private static final String ROOM_ID = "roomId";
    private static final String SUB_TITLE = "subTitle";
    private static final String SHARE_IM_CODE = "shareImCode";
    private static final String NAME = "name";

    /**
     * roomId is an int, so a missing key reads as 0.
     */
    private int roomId;
    private String subTitle; // 房间号
    private String shareImCode; // 分享码
    private String name; // 会议名


    public RtcCallShareMeetingAttachment() {
        super(55);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Null data leaves all fields unset.
        if (data == null) {
            return;
        }
        roomId = data.getIntValue(ROOM_ID);
        shareImCode = data.getString(SHARE_IM_CODE);
        subTitle = data.getString(SUB_TITLE);
        name = data.getString(NAME);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(ROOM_ID, roomId);
        data.put(SHARE_IM_CODE, shareImCode);
        data.put(SUB_TITLE, subTitle);
        data.put(NAME, name);
        return data;
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getSubTitle() {
        return subTitle == null ? "" : subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getShareImCode() {
        return shareImCode == null ? "" : shareImCode;
    }

    public void setShareImCode(String shareImCode) {
        this.shareImCode = shareImCode;
    }

    public String getName() {
        return name==null?"":name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent(){
        // Uses getName, so a null name gives the bracketed prefix alone instead of the text
        // "null".
        return String.format("[灵犀会议]%s",getName());
    }

    @Override
    public String toString() {
        return "RtcCallShareMeetingAttachment{" +
                "roomId=" + roomId +
                ", subTitle='" + subTitle + '\'' +
                ", shareImCode='" + shareImCode + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
