/*
 * Wraps a ServiceNumMessageBean, mapping it to and from JSON through fastjson's bean conversion,
 * and uses the first entry's title as the preview text.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class ServiceNumAttachment extends CustomAttachment {
    private ServiceNumMessageBean serviceNumMessageBean;

    /**
     * Package-private, so only classes in this package can create it.
     */
    ServiceNumAttachment() {
        super(20);
    }

    @Override
    protected void parseData(JSONObject data) {
        serviceNumMessageBean = JSON.toJavaObject(data, ServiceNumMessageBean.class);
    }

    @Override
    protected JSONObject packData() {
        Object json = JSON.toJSON(serviceNumMessageBean);
        // Any result that is not a JSON object, including null when no bean is set, is replaced by
        // an empty JSON object.
        return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    public ServiceNumMessageBean getServiceNumMessageBean() {
        return serviceNumMessageBean;
    }

    public String getContent() {
        if (serviceNumMessageBean == null) {
            return "";
        }
        ArrayList<ServiceNumMessageBean.PicturesMessageBean> entryList = serviceNumMessageBean.getEntryList();
        // Example: entries titled "A" then "B" give "A"; a null bean, a null or empty list, or an
        // empty first title gives "".
        return (entryList == null || entryList.isEmpty()) ? "" : (TextUtils.isEmpty(entryList.get(0).getTitle()) ? "" : entryList.get(0).getTitle());
    }

}
