package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件的基类：类型号与数据，按 {"messageType": type, "data": {...}} 收发，
 * CustomAttachParser 按类型号把它解析回来。
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /** 解析器创建实例后以 data 填充；data 为 null 时不解析。 */
    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    /** The envelope CustomAttachParser.parse reads back: {"messageType": type, "data": packData()}. */
    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        object.put("messageType", type);
        JSONObject data = packData();
        if (data != null) {
            object.put("data", data);
        }
        return object.toJSONString();
    }

    public int getType() {
        return type;
    }

    /** 会话列表与通知显示的摘要 */
    public String getDigest() {
        return "";
    }

    /** 推送文案，默认用摘要 */
    public String getPushContent() {
        return getDigest();
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
