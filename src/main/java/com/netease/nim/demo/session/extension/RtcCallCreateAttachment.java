/*
 * Custom attachment of type 52 that describes an RTC call invitation: sender, call type, room,
 * receivers, session type and content. parseData and packData map these six fields to the same
 * JSON keys, so a packed attachment parses back unchanged. Getters return empty values instead of
 * null.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.List;

/**
 * rtc通用呼叫服务
 */
public class RtcCallCreateAttachment extends CustomAttachment {

    /**
     * JSON keys shared by parseData and packData. Renaming one breaks decoding of messages packed
     * with the old key.
     */
    private static final String SENDER_ID = "senderId";
    private static final String CALL_TYPE = "callType";
    private static final String ROOM_ID = "roomId";
    private static final String RECEIVE_IDS = "receiverIds";
    private static final String SESSION_TYPE = "sessionType";
    private static final String CONTENT = "content";

    private String senderId;
    private int callType; // 1，音频，2，视频
    private int roomId; // 后台的房间id
    private List<String> receiveIds; // 点对点通话时，这里代表接受者的accountID，多人通话时，这里代表房间内的所有成员
    private int sessionType; // 1,点对点，2，群聊
    private String content;

    /**
     * Package-private, so instances are created only from within this package.
     */
    RtcCallCreateAttachment() {
        super(52);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Null data leaves every field at its default.
        if (data == null) {
            return;
        }
        senderId = data.getString(SENDER_ID);
        // getIntValue yields 0 when a key is missing, so a missing callType or roomId reads as 0.
        callType = data.getIntValue(CALL_TYPE);
        roomId = data.getIntValue(ROOM_ID);
        // Converts the stored value to JSON text and back, so it becomes a List<String> whether it
        // arrived as a JSONArray or as a list.
        receiveIds = JSON.parseArray(JSON.toJSONString(data.get(RECEIVE_IDS)), String.class);
        sessionType = data.getIntValue(SESSION_TYPE);
        content = data.getString(CONTENT);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(SENDER_ID, senderId);
        data.put(CALL_TYPE, callType);
        data.put(ROOM_ID, roomId);
        data.put(RECEIVE_IDS, receiveIds);
        data.put(SESSION_TYPE, sessionType);
        data.put(CONTENT, content);
        return data;
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    @Override
    public String getPushContent() {
        // Any callType other than 1, including a missing 0, gets the video push text.
        if (callType == 1) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_audio_call_message);
        } else {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_video_call_message);
        }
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

    public List<String> getReceiveIds() {
        // A null list yields a fresh empty list, so additions to it are not kept in the
        // attachment.
        return receiveIds == null ? new ArrayList<>(0) : receiveIds;
    }

    public void setReceiveId(List<String> receiveIds) {
        this.receiveIds = receiveIds;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }


    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "RtcCallCreateAttachment{" +
                "senderId='" + senderId + '\'' +
                ", callType=" + callType +
                ", roomId=" + roomId +
                ", receiveIds=" + receiveIds +
                ", sessionType=" + sessionType +
                ", content='" + content + '\'' +
                '}';
    }
}
