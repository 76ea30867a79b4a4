// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message;

public class V2NIMP2PMessageReadReceipt implements java.io.Serializable {
    private final String conversationId;
    private final long timestamp;

    public V2NIMP2PMessageReadReceipt(String conversationId, long timestamp) { this.conversationId = conversationId; this.timestamp = timestamp; }
    public String getConversationId() { return conversationId; }
    public long getTimestamp() { return timestamp; }
}
