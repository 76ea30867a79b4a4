// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth.model;

public class V2NIMLoginClient implements java.io.Serializable {
    private final String clientId;

    public V2NIMLoginClient(String clientId) { this.clientId = clientId; }
    public String getClientId() { return clientId; }
}
