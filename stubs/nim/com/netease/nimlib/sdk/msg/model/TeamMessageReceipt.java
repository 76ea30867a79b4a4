// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

public class TeamMessageReceipt implements java.io.Serializable {
    private final String msgId;
    private final int ackCount;
    private final int unAckCount;

    public TeamMessageReceipt(String msgId, int ackCount, int unAckCount) { this.msgId = msgId; this.ackCount = ackCount; this.unAckCount = unAckCount; }
    public String getMsgId() { return msgId; }
    public int getAckCount() { return ackCount; }
    public int getUnAckCount() { return unAckCount; }
}
