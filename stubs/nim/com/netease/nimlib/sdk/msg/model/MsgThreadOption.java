// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Which message a reply answers (reply) and which thread it belongs to (thread root). */
public class MsgThreadOption implements Serializable {
    String replyMsgFromAccount = "";
    String replyMsgIdClient = "";
    long replyMsgIdServer;
    long replyMsgTime;
    String threadMsgIdClient = "";
    long threadMsgIdServer;
    long threadMsgTime;

    public String getReplyMsgFromAccount() { return replyMsgFromAccount; }
    public String getReplyMsgIdClient() { return replyMsgIdClient; }
    public long getReplyMsgIdServer() { return replyMsgIdServer; }
    public long getReplyMsgTime() { return replyMsgTime; }
    public String getThreadMsgIdClient() { return threadMsgIdClient; }
    public long getThreadMsgIdServer() { return threadMsgIdServer; }
    public long getThreadMsgTime() { return threadMsgTime; }
}
