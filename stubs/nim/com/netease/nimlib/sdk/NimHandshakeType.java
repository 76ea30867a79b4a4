// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk;

public enum NimHandshakeType {
    V0, V1;
}
