/*
 * Keeps the data object of an attachment whose type has no class of its own, and sends that same
 * object back out unchanged.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 未知类型的自定义消息：原样保存 data，发送时原样带回。
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private JSONObject data;

    public DefaultCustomAttachment() {
        // Type 0 marks the fallback kind, not a registered attachment type.
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }
}
