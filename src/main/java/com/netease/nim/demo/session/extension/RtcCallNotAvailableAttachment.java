/*
 * Custom attachment of type 54 for a call whose meeting did not start. It carries sender, call
 * type, room, the only-two-user flag and the meeting name. parseData and packData use the same
 * five keys, and the digest shown for the message is the meeting name.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * rtc会议未正常开启
 */
public class RtcCallNotAvailableAttachment extends CustomAttachment {

    /**
     * The sender key here is "sendId", unlike "senderId" in the call-invitation attachment.
     */
    private static final String SENDER_ID = "sendId";
    private static final String CALL_TYPE = "callType";
    private static final String ROOM_ID = "roomId";
    private static final String ONLY_TWO_USER = "onlyTwoUser";
    /**
     * The "name" key holds meetingName.
     */
    private static final String NAME = "name";

    private String senderId;
    private int callType; // 1，音频，2，视频
    private int roomId; // 后台的房间id
    private int onlyTwoUser; // 会议是否不可邀请人  1：是
    private String meetingName; //会议名

    RtcCallNotAvailableAttachment() {
        super(54);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Null data leaves all fields at their defaults.
        if (data == null) {
            return;
        }
        senderId = data.getString(SENDER_ID);
        callType = data.getIntValue(CALL_TYPE);
        roomId = data.getIntValue(ROOM_ID);
        // A missing flag reads as 0, which isOnlyTwoUser treats as false.
        onlyTwoUser = data.getIntValue(ONLY_TWO_USER);
        meetingName = data.getString(NAME);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(SENDER_ID, senderId);
        data.put(CALL_TYPE, callType);
        data.put(ROOM_ID, roomId);
        data.put(ONLY_TWO_USER, onlyTwoUser);
        data.put(NAME, meetingName);
        return data;
    }

    @Override
    public String getDigest() {
        // Yields an empty digest when no name was received.
        return getMeetingName();
    }

    public String getSenderId() {
        return senderId == null ? "" : senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getOnlyTwoUser() {
        return onlyTwoUser;
    }

    public void setOnlyTwoUser(int onlyTwoUser) {
        this.onlyTwoUser = onlyTwoUser;
    }

    /**
     * Only exactly 1 counts as true; any other value, including 0, gives false.
     */
    public boolean isOnlyTwoUser(){
        return onlyTwoUser == 1;
    }

    public String getMeetingName() {
        return meetingName == null ? "" : meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    @Override
    public String toString() {
        return "RtcCallNotAvailableAttachment{" +
                "senderId='" + senderId + '\'' +
                ", callType=" + callType +
                ", roomId=" + roomId +
                ", onlyTwoUser=" + onlyTwoUser +
                ", meetingName='" + meetingName + '\'' +
                '}';
    }


}
