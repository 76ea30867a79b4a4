// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

import java.util.ArrayList;

public class QuickCommentOptionWrapper implements java.io.Serializable {
    private final MessageKey key;
    private final ArrayList<QuickCommentOption> quickCommentList;

    public QuickCommentOptionWrapper(MessageKey key, ArrayList<QuickCommentOption> list) { this.key = key; this.quickCommentList = list; }
    public MessageKey getKey() { return key; }
    public ArrayList<QuickCommentOption> getQuickCommentList() { return quickCommentList; }
}
