// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import java.util.List;

public class ThreadTalkHistory implements java.io.Serializable {
    private final IMMessage thread;
    private final List<IMMessage> replyList;
    private final long time;

    public ThreadTalkHistory(IMMessage thread, List<IMMessage> replyList, long time) { this.thread = thread; this.replyList = replyList; this.time = time; }
    public IMMessage getThread() { return thread; }
    public List<IMMessage> getReplyList() { return replyList; }
    public long getTime() { return time; }
}
