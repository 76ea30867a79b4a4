// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message;

public class V2NIMClearHistoryNotification implements java.io.Serializable {
    private final String conversationId;
    private final long deleteTime;

    public V2NIMClearHistoryNotification(String conversationId, long deleteTime) { this.conversationId = conversationId; this.deleteTime = deleteTime; }
    public String getConversationId() { return conversationId; }
}
