// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, PWD_ERROR;

    /** Statuses after which the SDK will not sign in again by itself. */
    public boolean wontAutoLogin() { return this == PWD_ERROR; }
}
