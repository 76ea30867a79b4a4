/*
 * Stores a whiteboard session record as a byte type and a text content, packed and parsed under
 * the keys type and content; the digest is the content itself.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 白板会话的记录
 */
public class RTSAttachment extends CustomAttachment {

    private static final String KEY_TYPE = "type";
    private static final String KEY_CONTENT = "content";

    private byte rtsType;
    private String content;

    public RTSAttachment() {
        super(CustomAttachmentType.RTS);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getByteValue yields 0 for a missing type.
        rtsType = data.getByteValue(KEY_TYPE);
        content = data.getString(KEY_CONTENT);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_TYPE, rtsType);
        data.put(KEY_CONTENT, content);
        return data;
    }

    @Override
    public String getDigest() {
        // Returns an empty string when content is absent, so the digest is never null.
        return content == null ? "" : content;
    }
}
