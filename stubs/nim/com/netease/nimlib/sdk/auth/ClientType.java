// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.auth;

/** The kinds of client an account signs in from, as the SDK numbers them. */
public final class ClientType {
    private ClientType() {}

    public static final int Windows = 4;
    public static final int Web = 16;
    public static final int MAC = 64;
}
