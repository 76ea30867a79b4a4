/*
 * Shows a merchandise message as a link card, built on the shared link view holder's title,
 * summary, source and icon views. Binding stores the attachment, fills in title, description, a
 * fixed source label and a product image, and a tap opens the merchandise URL in a web browser.
 * When the message is shown highlighted in a collection search, the description is swapped for a
 * highlighted version.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.common.utils.WebBrowserHelper;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.demo.session.extension.FlowerMallAttachment;
import com.netease.nim.demo.session.extension.FlowerMallAttachmentData;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;

/**
 * 鲜朵模块
 */
public class MsgViewHolderFlowerMall extends MsgViewHolderLinkBase {

    private static final String TAG = "MsgViewHolderFlowerMall";

    private FlowerMallAttachment attachment;
    private FlowerMallAttachmentData flowerMallData;
    /**
     * One large default icon, used as the placeholder, for a null URL and on load failure.
     */
    private static final int DefaultIconBig = R.drawable.message_icon_flower_mall_big;

    public MsgViewHolderFlowerMall(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bindContentView() {
        // The attachment is kept in a field because onItemClick reads it, so a click depends on a
        // bind having run first.
        attachment = (FlowerMallAttachment) message.getAttachment();
        this.flowerMallData = attachment.getFlowerMallData();
        titleTv.setText(flowerMallData.getMerchandiseTitle());
        setSummaryText();
        sourceIcon.setImageResource(R.drawable.message_icon_flower_mall_small);
        sourceDesc.setText(context.getText(R.string.message_flower_mall));
        RequestOptions errorOptions = new RequestOptions()
                .placeholder(DefaultIconBig)
                .fallback(DefaultIconBig)
                .error(DefaultIconBig);
        // Loading through the application context ties the request to the app instead of a single
        // screen.
        Glide.with(AppConfig.getApplication()).load(flowerMallData.getMerchandiseImgUrl()).apply(errorOptions).into(icon);
    }

    private void setSummaryText() {
        // Plain description is set first; the highlight step may then overwrite it.
        summaryTv.setText(flowerMallData.getMerchandiseDesc());
        setCollectionHighLight();
    }

    private void setCollectionHighLight() {
        if (isNeedHighLightInCollection()) {
            // The highlighted text comes from the collection's highlighted message, not from this
            // holder's message.
            String name = ((FlowerMallAttachment) getHighLightMsgInCollection().getAttachment()).getFlowerMallData().getMerchandiseDesc();
            summaryTv.setText(StringUtils.searchResultHtmlShow(name));
        }
    }

    @Override
    public void onItemClick() {
        WebBrowserHelper.openWebBrowser(context, attachment.getFlowerMallData().getMerchandiseUrl());
    }
}
