/*
 * Holds a markdown body and its summary, read from and written to the keys "body" and "summary".
 * The summary, not the body, supplies the digest and the content text, which is an empty string
 * when no summary was read. The constructor is package-private, so instances come from this
 * package, as in CustomAttachParser.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 附件
 */
public class MarkdownAttachment extends CustomAttachment {

    private final String KEY_BODY = "body";
    private final String KEY_SUMMARY = "summary";

    private String markdownBody;

    private String markdownSummary;

    MarkdownAttachment() {
        super(CustomAttachmentType.Markdown);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key leaves the field null; getContent turns a null summary into "".
        markdownBody = data.getString(KEY_BODY);
        markdownSummary = data.getString(KEY_SUMMARY);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_BODY, markdownBody);
        data.put(KEY_SUMMARY, markdownSummary);
        return data;
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    public String getMarkdownBody() {
        return markdownBody;
    }

    public String getContent() {
        if (markdownSummary != null) {
            return markdownSummary;
        } else {
            return "";
        }
    }
}
