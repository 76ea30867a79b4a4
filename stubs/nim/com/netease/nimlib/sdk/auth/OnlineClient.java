// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.auth;

/** Another device signed in with the same account. */
public interface OnlineClient extends java.io.Serializable {
    int getClientType();
}
