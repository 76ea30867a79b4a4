/*
 * Holds a burn-after-reading image as a local path, size, md5 and URL. The only constructor takes
 * the JSON data and hands it to the inherited fromJson right after setting the attachment type;
 * packData writes the same four keys back.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 阅后即焚图片：由解析器直接以 data 构造。
 */
public class SnapChatAttachment extends CustomAttachment {

    private static final String KEY_PATH = "path";
    private static final String KEY_SIZE = "size";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";

    private String path;
    private long size;
    private String md5;
    private String url;

    public SnapChatAttachment(JSONObject data) {
        super(CustomAttachmentType.SnapChat);
        fromJson(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        path = data.getString(KEY_PATH);
        // getLongValue yields 0 for a missing size, while the string fields become null.
        size = data.getLongValue(KEY_SIZE);
        md5 = data.getString(KEY_MD5);
        url = data.getString(KEY_URL);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_PATH, path);
        data.put(KEY_SIZE, size);
        data.put(KEY_MD5, md5);
        data.put(KEY_URL, url);
        return data;
    }
}
