// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

public class MsgSearchOption implements java.io.Serializable {
    private String searchContent;
    private int limit = 100;

    public void setSearchContent(String searchContent) { this.searchContent = searchContent; }
    public String getSearchContent() { return searchContent; }
    public void setLimit(int limit) { this.limit = limit; }
    public int getLimit() { return limit; }
}
