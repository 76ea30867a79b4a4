// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In;
}
