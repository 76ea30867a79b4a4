// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import java.util.List;

public class MemberPushOption implements java.io.Serializable {
    private List<String> forcePushList;
    private String forcePushContent;
    private boolean forcePush = true;

    public void setForcePushList(List<String> list) { forcePushList = list; }
    public void setForcePushContent(String content) { forcePushContent = content; }
    public String getForcePushContent() { return forcePushContent; }
    public void setForcePush(boolean forcePush) { this.forcePush = forcePush; }
    public boolean isForcePush() { return forcePush; }
}
