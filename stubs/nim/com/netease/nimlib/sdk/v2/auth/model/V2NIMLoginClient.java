// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth.model;

public class V2NIMLoginClient implements java.io.Serializable {
    private final String clientId;
    private final int type;
    private final String os;

    public V2NIMLoginClient(String clientId, int type, String os) { this.clientId = clientId; this.type = type; this.os = os; }
    public String getClientId() { return clientId; }
    public int getType() { return type; }
    public String getOs() { return os; }
}
