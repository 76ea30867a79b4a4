/*
 * Custom attachment of type 53 that records how a one-to-one RTC call ended. It holds inviter,
 * call type, room, receiver, reason code and time. parseData reads six keys, and packData writes
 * them back through the getters. The digest names the call as audio or video.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * Rtc P2P挂断
 */
public class RtcCallP2PEndAttachment extends CustomAttachment {

    private static final String INVITER_ACCOUNT = "inviterAccount";
    private static final String CALL_TYPE = "callType";
    private static final String ROOM_ID = "roomId";
    private static final String RECEIVER_ID = "receiverId";
    private static final String REASON_CODE = "reasonCode";
    private static final String TIME = "time";

    private String inviterAccount;
    private int callType; // 1，音频，2，视频
    private int roomId; // 后台的房间id
    private String receiverId; // 接受者的accountID
    private int reasonCode; // 1,主动挂断 2.超时未应答 4,忙,5,拒绝,6,群人数上限
    private long time;

    /**
     * Fields stay at their defaults until parseData or the setters fill them.
     */
    public RtcCallP2PEndAttachment() {
        super(53);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Null data leaves every field unset.
        if (data == null) {
            return;
        }
        inviterAccount = data.getString(INVITER_ACCOUNT);
        callType = data.getIntValue(CALL_TYPE);
        roomId = data.getIntValue(ROOM_ID);
        receiverId = data.getString(RECEIVER_ID);
        reasonCode = data.getIntValue(REASON_CODE);
        // getLongValue yields 0 when "time" is missing.
        time = data.getLongValue(TIME);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // Packing goes through the getters, so null inviterAccount or receiverId is written as ""
        // and a round trip turns null into an empty string.
        data.put(INVITER_ACCOUNT, getInviterAccount());
        data.put(CALL_TYPE, getCallType());
        data.put(ROOM_ID, getRoomId());
        data.put(RECEIVER_ID, getReceiverId());
        data.put(REASON_CODE, getReasonCode());
        data.put(TIME, getTime());
        return data;
    }

    @Override
    public String getDigest() {
        // callType 1 gives the audio label and 2 the video label. Any other value, such as a
        // missing 0, gives an empty digest.
        if(callType == 1){
            return NimUIKit.getContext().getString(R.string.message_av_call_audio);
        }else if(callType ==2){
            return NimUIKit.getContext().getString(R.string.message_av_call_video);
        }else{
            return "";
        }
    }

    public String getInviterAccount() {
        return inviterAccount == null ? "" : inviterAccount;
    }

    public void setInviterAccount(String inviterAccount) {
        this.inviterAccount = inviterAccount;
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

    public String getReceiverId() {
        return receiverId == null ? "" : receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "RtcCallP2PEndAttachment{" +
                "inviterAccount='" + inviterAccount + '\'' +
                ", callType=" + callType +
                ", roomId=" + roomId +
                ", receiverId='" + receiverId + '\'' +
                ", reasonCode=" + reasonCode +
                ", time=" + time +
                '}';
    }
}
