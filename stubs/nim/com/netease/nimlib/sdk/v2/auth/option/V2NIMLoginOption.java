// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth.option;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;

public class V2NIMLoginOption implements java.io.Serializable {
    /**
     * This stub only stores it and login ignores it, unlike the real SDK, which uses it to force
     * the login.
     */
    private boolean forceMode;
    private V2NIMLoginAuthType authType = V2NIMLoginAuthType.V2NIM_LOGIN_AUTH_TYPE_DEFAULT;

    public boolean getForceMode() { return forceMode; }
    public void setForceMode(boolean forceMode) { this.forceMode = forceMode; }
    public V2NIMLoginAuthType getAuthType() { return authType; }
    private com.netease.nimlib.sdk.v2.auth.V2NIMTokenProvider tokenProvider;
    /** A dynamic-token login asks this for the token. */
    public void setTokenProvider(com.netease.nimlib.sdk.v2.auth.V2NIMTokenProvider tokenProvider) { this.tokenProvider = tokenProvider; }
    public com.netease.nimlib.sdk.v2.auth.V2NIMTokenProvider getTokenProvider() { return tokenProvider; }
    public void setAuthType(V2NIMLoginAuthType authType) { this.authType = authType; }
}
