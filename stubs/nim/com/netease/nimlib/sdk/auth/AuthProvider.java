// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.auth;

public interface AuthProvider {
    String getToken(String account);
}
