/*
 * Represents a link message whose whole payload is a ServiceNumMessageBean.PicturesMessageBean.
 * parseData and packData convert that bean to and from a JSON object by fastjson property mapping,
 * so the packed keys follow the bean's property names. getContent prefixes a localized link label
 * to the first non-empty value among the title, the post URL and the original link, and the digest
 * reuses that text.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.DemoCache;

/**
 * 附件
 */
public class LinkAttachment extends CustomAttachment {


    private ServiceNumMessageBean.PicturesMessageBean picturesMessageBean;

    public ServiceNumMessageBean.PicturesMessageBean getPicturesMessageBean() {
        return picturesMessageBean;
    }

    public LinkAttachment() {
        super(CustomAttachmentType.Link);
    }

    public LinkAttachment(ServiceNumMessageBean.PicturesMessageBean picturesMessageBean) {
        super(CustomAttachmentType.Link);
        this.picturesMessageBean = picturesMessageBean;
    }

    @Override
    protected void parseData(JSONObject data) {
        picturesMessageBean = JSON.toJavaObject(data, ServiceNumMessageBean.PicturesMessageBean.class);
    }

    @Override
    protected JSONObject packData() {
        // The bean is converted to a JSON value, printed as text and parsed again to produce the
        // JSONObject the method must return.
        return JSONObject.parseObject(JSON.toJSON(picturesMessageBean).toString());
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    public String getContent() {
        String title = DemoCache.getContext().getString(R.string.nim_status_bar_link_message);
        // With no bean, only the label is returned.
        if (picturesMessageBean != null) {
            String oneTitle = picturesMessageBean.getTitle();
            // Falls back step by step. For example, a bean with an empty title and a post URL of
            // "p" gives the label followed by "p"; the original link is consulted only if the post
            // URL is empty too.
            if (TextUtils.isEmpty(oneTitle)) {
                oneTitle = picturesMessageBean.getPostUrl();
            }
            if (TextUtils.isEmpty(oneTitle)) {
                oneTitle = picturesMessageBean.getOriginalLink();
            }
            title = title + oneTitle;
        }
        return title;
    }
}
