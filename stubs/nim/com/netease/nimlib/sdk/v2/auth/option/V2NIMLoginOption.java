// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth.option;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;

public class V2NIMLoginOption implements java.io.Serializable {
    private boolean forceMode;
    private V2NIMLoginAuthType authType = V2NIMLoginAuthType.V2NIM_LOGIN_AUTH_TYPE_DEFAULT;

    public boolean isForceMode() { return forceMode; }
    public void setForceMode(boolean forceMode) { this.forceMode = forceMode; }
    public V2NIMLoginAuthType getAuthType() { return authType; }
    public void setAuthType(V2NIMLoginAuthType authType) { this.authType = authType; }
}
