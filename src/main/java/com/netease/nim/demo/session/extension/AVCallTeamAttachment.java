/*
 * Records the outcome of a group audio or video call as a custom message with the same six fields
 * and the same JSON keys as the one-to-one call attachment. Only the type code passed to the
 * superclass differs, so CustomAttachParser tells the two apart solely by the envelope's
 * messageType. Values can be set through the six-argument constructor, or through parseData
 * reading a JSON object. packData writes them back under identical keys. The digest label follows
 * the call type through the constants in AVCallCreateAttachment.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.NimUIKit;

public class AVCallTeamAttachment extends CustomAttachment {

    private static final String AV_INVITE_ACCOUNT = "AVInviteAccount";

    private static final String RECEIVE_ID = "receiveId";

    private static final String REASON_CODE = "reasonCode";

    private static final String CALL_TYPE = "callType";

    /**
     * Stored under "time"; the packed form of both call attachments uses this same key.
     */
    private static final String CALL_TIME = "time";

    private static final String SESSION_ID = "sessionId";

    private String inviteAccount;

    /**
     * A single receiver id string here, unlike the receiver list of the create-call attachment.
     */
    private String receiveId;

    private int reasonCode;

    private int callType;

    private long callTime;

    private String sessionId;

    /**
     * Used by the parser, which then fills the fields from the message data.
     */
    public AVCallTeamAttachment() {
        super(CustomAttachmentType.AudioVideoCallTeam);
    }


    public AVCallTeamAttachment(String inviteAccount, String receiveId, int reasonCode, int callType, long callTime, String sessionId) {
        super(CustomAttachmentType.AudioVideoCallTeam);
        this.inviteAccount = inviteAccount;
        this.receiveId = receiveId;
        this.reasonCode = reasonCode;
        this.callType = callType;
        this.callTime = callTime;
        this.sessionId = sessionId;
    }

    @Override
    protected void parseData(JSONObject data) {
        inviteAccount = data.getString(AV_INVITE_ACCOUNT);
        receiveId = data.getString(RECEIVE_ID);
        // getIntValue returns 0 for an absent key, so a missing reason code or call type reads as
        // 0.
        reasonCode = data.getIntValue(REASON_CODE);
        callType = data.getIntValue(CALL_TYPE);
        // The time is read as an int and widened into the long field.
        callTime = data.getIntValue(CALL_TIME);
        sessionId = data.getString(SESSION_ID);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(AV_INVITE_ACCOUNT, inviteAccount);
        data.put(RECEIVE_ID, receiveId);
        data.put(REASON_CODE, reasonCode);
        data.put(CALL_TYPE, callType);
        // The long value is written unchanged.
        data.put(CALL_TIME, callTime);
        data.put(SESSION_ID, sessionId);
        return data;
    }

    @Override
    public String getDigest() {
        // 1 maps to the audio label and 2 to the video label; any other code yields an empty
        // digest.
        if (callType == AVCallCreateAttachment.AUDIO_CALL_TYPE) {
            return NimUIKit.getContext().getString(R.string.message_av_call_audio);
        } else if (callType == AVCallCreateAttachment.VIDEO_CALL_TYPE) {
            return NimUIKit.getContext().getString(R.string.message_av_call_video);
        } else {
            return "";
        }
    }

    public String getInviteAccount() {
        return inviteAccount;
    }

    public void setInviteAccount(String inviteAccount) {
        this.inviteAccount = inviteAccount;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        // Prints each field by name, quoting the string fields.
        return "AVCallTeamAttachment{" +
                "inviteAccount='" + inviteAccount + '\'' +
                ", receiveId='" + receiveId + '\'' +
                ", reasonCode=" + reasonCode +
                ", callType=" + callType +
                ", callTime=" + callTime +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
