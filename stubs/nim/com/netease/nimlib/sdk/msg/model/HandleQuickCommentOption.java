// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.model;

public class HandleQuickCommentOption implements java.io.Serializable {
    private final MessageKey key;
    private final QuickCommentOption commentOption;

    public HandleQuickCommentOption(MessageKey key, QuickCommentOption commentOption) { this.key = key; this.commentOption = commentOption; }
    public MessageKey getKey() { return key; }
    public QuickCommentOption getCommentOption() { return commentOption; }
}
