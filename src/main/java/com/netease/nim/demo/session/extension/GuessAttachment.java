/*
 * Carries one integer choice for rock-paper-scissors, stored under "value" in the data object.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 石头剪刀布
 */
public class GuessAttachment extends CustomAttachment {

    private static final String KEY_VALUE = "value";

    private int value;

    public GuessAttachment() {
        super(CustomAttachmentType.Guess);
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson's getIntValue returns 0 when "value" is missing.
        value = data.getIntValue(KEY_VALUE);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // Always writes the value, so a choice of 0 still appears in the JSON.
        data.put(KEY_VALUE, value);
        return data;
    }

    public int getValue() {
        return value;
    }
}
