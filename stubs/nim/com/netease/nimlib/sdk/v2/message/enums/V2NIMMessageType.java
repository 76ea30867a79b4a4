// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message.enums;

public enum V2NIMMessageType {
    V2NIM_MESSAGE_TYPE_CUSTOM(100);

    private final int value;
    V2NIMMessageType(int value) { this.value = value; }
    public int getValue() { return value; }
}
