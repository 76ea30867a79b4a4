/*
 * Records the outcome of a one-to-one audio or video call as a custom message: inviter account,
 * receiver id, reason code, call type, call time and session id. The six-argument constructor
 * fills every field directly. The no-argument one leaves them for parseData to set from a JSON
 * object. packData writes the same six keys back. The call type picks the digest label by
 * comparing against the constants held in AVCallCreateAttachment, and toString prints every field.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.NimUIKit;

public class AVCallP2PAttachment extends CustomAttachment {

    private static final String AV_INVITE_ACCOUNT = "AVInviteAccount";

    private static final String RECEIVE_ID = "receiveId";

    private static final String REASON_CODE = "reasonCode";

    private static final String CALL_TYPE = "callType";

    /**
     * The call time travels under the JSON key "time", not "callTime", so any code reading the
     * packed object must use this key.
     */
    private static final String CALL_TIME = "time";

    private static final String SESSION_ID = "sessionId";

    private String inviteAccount;

    private String receiveId;

    private int reasonCode;

    private int callType;

    private long callTime;

    private String sessionId;

    /**
     * Leaves every field unset; the fields stay at their defaults until parseData or the setters
     * fill them.
     */
    public AVCallP2PAttachment() {
        super(CustomAttachmentType.AudioVideoCallP2P);
    }


    public AVCallP2PAttachment(String inviteAccount, String receiveId, int reasonCode, int callType, long callTime, String sessionId) {
        super(CustomAttachmentType.AudioVideoCallP2P);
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
        // Missing numeric keys read as 0 through getIntValue.
        reasonCode = data.getIntValue(REASON_CODE);
        callType = data.getIntValue(CALL_TYPE);
        // Read as an int and widened into the long field.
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
        // Written as the long held in the field.
        data.put(CALL_TIME, callTime);
        data.put(SESSION_ID, sessionId);
        return data;
    }

    @Override
    public String getDigest() {
        // Type 1 gives the audio label and type 2 the video label. Anything else, such as 0 from a
        // missing key, gives an empty string.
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
        // Lists all six fields, with the string ones in single quotes, for example
        // AVCallP2PAttachment{inviteAccount='a', receiveId='b', reasonCode=0, callType=1,
        // callTime=0, sessionId='s'}.
        return "AVCallP2PAttachment{" +
                "inviteAccount='" + inviteAccount + '\'' +
                ", receiveId='" + receiveId + '\'' +
                ", reasonCode=" + reasonCode +
                ", callType=" + callType +
                ", callTime=" + callTime +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
