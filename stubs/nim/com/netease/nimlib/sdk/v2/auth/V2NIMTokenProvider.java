// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth;

public interface V2NIMTokenProvider {
    String getToken(String accountId);
}
