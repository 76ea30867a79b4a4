/*
 * Wraps a collected emoticon item as a custom message. parseData maps the whole data object onto a
 * CollectionEmoticonItem by property name. packData writes eight chosen properties back by key, so
 * only those eight travel in the packed form. The digest and getContent show the emoticon name, or
 * a generic localized emoticon label when the name is empty. sendEmoticonContent builds a
 * bracketed text from a name.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem;
import com.netease.nim.demo.DemoCache;

public class EmoticonAttachment extends CustomAttachment {

    /**
     * These key strings must match the CollectionEmoticonItem property names, or a packed object
     * would not map back onto the item in parseData.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_ORIGINALURL = "originalUrl";
    private static final String KEY_EXTENSION = "extension";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_EMOTICON_NAME = "emoticonName";
    private static final String KEY_CAN_OPEN = "canOpen";

    private CollectionEmoticonItem collectionEmoticonInfo;

    /**
     * Leaves the item null; packData and getContent read it without a null check, so parseData
     * must run first.
     */
    public EmoticonAttachment() {
        super(CustomAttachmentType.Emoticon);
    }

    public EmoticonAttachment(CollectionEmoticonItem collection) {
        super(CustomAttachmentType.Emoticon);
        collectionEmoticonInfo = collection;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Bean mapping through fastjson: keys matching the item's properties are copied, and
        // others are ignored.
        collectionEmoticonInfo = JSON.toJavaObject(data, CollectionEmoticonItem.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_ID, collectionEmoticonInfo.getId());
        data.put(KEY_URL, collectionEmoticonInfo.getUrl());
        data.put(KEY_ORIGINALURL, collectionEmoticonInfo.getOriginalUrl());
        data.put(KEY_EXTENSION, collectionEmoticonInfo.getExtension());
        data.put(KEY_WIDTH, collectionEmoticonInfo.getWidth());
        data.put(KEY_HEIGHT, collectionEmoticonInfo.getHeight());
        data.put(KEY_EMOTICON_NAME, collectionEmoticonInfo.getEmoticonName());
        data.put(KEY_CAN_OPEN, collectionEmoticonInfo.getCanOpen());
        return data;
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    public CollectionEmoticonItem getCollectionEmoticonInfo() {
        return collectionEmoticonInfo;
    }

    public String getContent() {
        // A null or empty name falls back to the localized label.
        if (!TextUtils.isEmpty(collectionEmoticonInfo.getEmoticonName())) {
            return collectionEmoticonInfo.getEmoticonName();
        } else {
            return DemoCache.getContext().getString(R.string.nim_status_bar_emoticon_message);
        }
    }

    public static String sendEmoticonContent(String emoticonName) {
        if (!TextUtils.isEmpty(emoticonName)) {
            // For example, "smile" becomes "[smile]". Unlike getContent, which returns the bare
            // name, this brackets it.
            return String.format("[%s]", emoticonName);
        } else {
            return DemoCache.getContext().getString(R.string.nim_status_bar_emoticon_message);
        }
    }
}
