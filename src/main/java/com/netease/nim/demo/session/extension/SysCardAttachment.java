/*
 * Wraps a SysCardMessageBean that fastjson fills from JSON and turns back into JSON, and shows the
 * card's title text as the preview.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SysCardAttachment extends CustomAttachment {

    private SysCardMessageBean sysCardMessageBean;

    SysCardAttachment() {
        super(26);
    }

    @Override
    protected void parseData(JSONObject data) {
        sysCardMessageBean = JSON.toJavaObject(data, SysCardMessageBean.class);
    }

    @Override
    protected JSONObject packData() {
        // fastjson maps a JavaBean to a JSONObject, which this cast relies on.
        return (JSONObject) JSON.toJSON(sysCardMessageBean);
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    public SysCardMessageBean getSysCardMessageBean() {
        return sysCardMessageBean;
    }

    public String getContent() {
        if (sysCardMessageBean == null) {
            return "";
        }

        // Returns the text inside the bean's title Text object; with no bean set it returns "".
        return sysCardMessageBean.getTitle().getText();
    }
}
