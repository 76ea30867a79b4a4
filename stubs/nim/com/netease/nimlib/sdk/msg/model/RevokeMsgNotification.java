// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

public class RevokeMsgNotification implements java.io.Serializable {
    private final IMMessage message;

    public RevokeMsgNotification(IMMessage message) { this.message = message; }
    public IMMessage getMessage() { return message; }
    /** 1: a message revoked in a P2P session, 2: in a team. */
    public int getNotificationType() { return message.getSessionType() == com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P ? 1 : 2; }
}
