// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

public class NIMAntiSpamOption implements java.io.Serializable {
    public boolean enable = true;
    public String content;
    public String antiSpamConfigId;
}
