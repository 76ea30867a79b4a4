// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth.model;

public class V2NIMKickedOfflineDetail implements java.io.Serializable {
    private final int reason;

    public V2NIMKickedOfflineDetail(int reason) { this.reason = reason; }
    public int getReason() { return reason; }
}
