// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.passthrough.model;

public class PassthroughNotifyData implements java.io.Serializable {
    private final String fromAccid;
    private final String body;
    private final long time;

    public PassthroughNotifyData(String fromAccid, String body, long time) { this.fromAccid = fromAccid; this.body = body; this.time = time; }
    public String getBody() { return body; }
    public long getTime() { return time; }
}
