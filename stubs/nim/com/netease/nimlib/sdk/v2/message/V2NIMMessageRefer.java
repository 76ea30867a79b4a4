// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message;

import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;

/** Which message: its sender, conversation, client id and time. */
public class V2NIMMessageRefer implements java.io.Serializable {
    private final String senderId;
    private final String conversationId;
    private final V2NIMConversationType conversationType;
    private final String messageClientId;
    private final long createTime;

    public V2NIMMessageRefer(String senderId, String conversationId, V2NIMConversationType conversationType, String messageClientId, long createTime) {
        this.senderId = senderId; this.conversationId = conversationId; this.conversationType = conversationType;
        this.messageClientId = messageClientId; this.createTime = createTime;
    }
    public String getSenderId() { return senderId; }
    public String getConversationId() { return conversationId; }
    public V2NIMConversationType getConversationType() { return conversationType; }
    public String getMessageClientId() { return messageClientId; }
    public long getCreateTime() { return createTime; }
}
