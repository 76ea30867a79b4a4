// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth.model;

public class V2NIMKickedOfflineDetail implements java.io.Serializable {
    private final int reason;
    private final String reasonDesc;
    private final int clientType;

    public V2NIMKickedOfflineDetail(int reason, String reasonDesc, int clientType) { this.reason = reason; this.reasonDesc = reasonDesc; this.clientType = clientType; }
    public int getReason() { return reason; }
    public String getReasonDesc() { return reasonDesc; }
    public int getClientType() { return clientType; }
}
