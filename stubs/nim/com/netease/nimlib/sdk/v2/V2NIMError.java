// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2;

public class V2NIMError implements java.io.Serializable {
    private final int code;
    private final String desc;

    public V2NIMError(int code, String desc) { this.code = code; this.desc = desc; }
    public int getCode() { return code; }
    public String getDesc() { return desc; }
}
