// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;

public class AuthService {
    /** Signs in with the account and token given; the server refuses an unknown account (404) or a wrong token (302). */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        int code = NimServer.login(info);
        return code == ResponseCode.RES_SUCCESS ? NimFuture.ok(info) : NimFuture.failed(code);
    }

    public void logout() { NimServer.logout(); }

    /** Signs the other device out; a device that is not signed in (404) cannot be. */
    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        return NimServer.kick(client) ? NimFuture.ok(null) : NimFuture.failed(ResponseCode.RES_ENONEXIST);
    }
}
