// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.search.model;

/** Where a search hit lies in a text: [start, end). */
public class RecordHitInfo implements java.io.Serializable {
    public int start;
    public int end;

    public RecordHitInfo(int start, int end) { this.start = start; this.end = end; }
}
