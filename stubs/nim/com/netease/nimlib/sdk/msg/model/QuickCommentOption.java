// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

public class QuickCommentOption implements java.io.Serializable {
    private final String fromAccount;
    private final long replyType;
    private final long time;
    private final String ext;

    public QuickCommentOption(String fromAccount, long replyType, long time, String ext) {
        this.fromAccount = fromAccount; this.replyType = replyType; this.time = time; this.ext = ext;
    }
    public String getFromAccount() { return fromAccount; }
    public long getReplyType() { return replyType; }
    public long getTime() { return time; }
    public String getExt() { return ext; }
}
