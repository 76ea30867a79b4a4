// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class SessionMsgDeleteOption implements java.io.Serializable {
    private final String sessionId;
    private final SessionTypeEnum sessionType;

    public SessionMsgDeleteOption(String sessionId, SessionTypeEnum sessionType) { this.sessionId = sessionId; this.sessionType = sessionType; }
    public String getSessionId() { return sessionId; }
    public SessionTypeEnum getSessionType() { return sessionType; }
}
