// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MessageKey implements java.io.Serializable {
    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final String toAccount;
    private final long time;
    private final long serverId;
    private final String uuid;

    public MessageKey(SessionTypeEnum sessionType, String fromAccount, String toAccount, long time, long serverId, String uuid) {
        this.sessionType = sessionType; this.fromAccount = fromAccount; this.toAccount = toAccount;
        this.time = time; this.serverId = serverId; this.uuid = uuid;
    }
    public String getUuid() { return uuid; }
    public long getServerId() { return serverId; }
}
