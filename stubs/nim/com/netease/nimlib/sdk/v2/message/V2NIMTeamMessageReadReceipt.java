// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message;

public class V2NIMTeamMessageReadReceipt implements java.io.Serializable {
    private final String messageClientId;
    private final int readCount;
    private final int unreadCount;

    public V2NIMTeamMessageReadReceipt(String messageClientId, int readCount, int unreadCount) { this.messageClientId = messageClientId; this.readCount = readCount; this.unreadCount = unreadCount; }
    public String getMessageClientId() { return messageClientId; }
    public int getReadCount() { return readCount; }
    public int getUnreadCount() { return unreadCount; }
}
