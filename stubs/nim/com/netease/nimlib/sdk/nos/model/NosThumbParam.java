// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.nos.model;

public class NosThumbParam implements java.io.Serializable {
    public int width;
    public int height;
}
