// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message;

public class V2NIMMessageQuickCommentNotification implements java.io.Serializable {
    private final V2NIMMessageRefer messageRefer;

    public V2NIMMessageQuickCommentNotification(V2NIMMessageRefer messageRefer) { this.messageRefer = messageRefer; }
    public V2NIMMessageRefer getMessageRefer() { return messageRefer; }
}
