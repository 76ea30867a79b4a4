/*
 * Carries the data of a custom message that starts an audio or video call: sender id, call type,
 * session id, a list of receiver ids and a content string. parseData fills the fields from a JSON
 * object, and packData writes them back under the same five keys, so a packed object parses back
 * to the same values. The call type also chooses the push text, while the digest is always an
 * empty string.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.List;

/**
 * 自定义消息：发起实时视/音频
 */
public class AVCallCreateAttachment extends CustomAttachment {

    /**
     * Call type codes. getPushContent here, and the digest methods of the P2P and team call
     * attachments, compare against them.
     */
    public static final int AUDIO_CALL_TYPE = 1;
    public static final int VIDEO_CALL_TYPE = 2;

    private static final String SEND_ID = "sendId";

    private static final String CALL_TYPE = "callType";

    private static final String SESSION_ID = "sessionId";

    private static final String RECEIVE_ID = "receiveId";

    private static final String CONTENT = "content";

    private String sendId;

    private int callType;

    private String sessionId;

    private String content;

    private List<String> receiveId;

    public AVCallCreateAttachment() {
        super(CustomAttachmentType.AudioVideoCallCreate);
    }

    @Override
    protected void parseData(JSONObject data) {
        sendId = data.getString(SEND_ID);
        // getIntValue yields 0 when the key is missing, and 0 matches neither call type constant.
        callType = data.getIntValue(CALL_TYPE);
        sessionId = data.getString(SESSION_ID);
        // The stored value is printed back to JSON text and parsed again as a list of strings, so
        // a JSON array under this key ends up as a List<String>.
        receiveId = JSON.parseArray(JSON.toJSONString(data.get(RECEIVE_ID)), String.class);
        content = data.getString(CONTENT);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(SEND_ID, sendId);
        data.put(CALL_TYPE, callType);
        data.put(SESSION_ID, sessionId);
        // The list is put in as-is and is read back by the parseArray step in parseData.
        data.put(RECEIVE_ID, receiveId);
        data.put(CONTENT, content);
        return data;
    }

    @Override
    public String getDigest() {
        // An empty digest, whatever the call type.
        return "";
    }

    @Override
    public String getPushContent() {
        // Only AUDIO_CALL_TYPE gives the audio text. Any other value, including 0 from a missing
        // key, takes the video branch.
        if (callType == AUDIO_CALL_TYPE) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_audio_call_message);
        } else {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_video_call_message);
        }
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<String> getReceiveIds() {
        return receiveId;
    }

    public void setReceiveIds(List<String> receiveId) {
        this.receiveId = receiveId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
