// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.nos.model;

public class NosTransferProgress implements java.io.Serializable {
    private final String key;
    private final long transferred;
    private final long total;

    public NosTransferProgress(String key, long transferred, long total) { this.key = key; this.transferred = transferred; this.total = total; }
    public String getKey() { return key; }
    public long getTransferred() { return transferred; }
    public long getTotal() { return total; }
}
