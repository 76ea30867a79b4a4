// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message.attachment;

public class V2NIMMessageAttachment implements java.io.Serializable {
    private final String raw;

    public V2NIMMessageAttachment(String raw) { this.raw = raw; }
    public String getRaw() { return raw; }
}
