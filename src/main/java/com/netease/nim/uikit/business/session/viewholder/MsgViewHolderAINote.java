/*
 * Renders an AI-note link card in a chat: bindContentView reads the note data from the message
 * attachment and fills the title, summary, source row and preview image inherited from the link
 * base holder. It keeps the attachment so that a later tap can open the note's web page and send a
 * click event. Title filling passes through a collection-search step that can replace the plain
 * title with a highlighted one.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.drawable.Drawable;

import com.ixtavan.tata.common.analytics.EventSend;
import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.common.utils.WebBrowserHelper;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.demo.session.extension.AINoteAttachment;
import com.netease.nim.demo.session.extension.AINoteAttachmentData;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderAINote extends MsgViewHolderLinkBase {

    private static final String TAG = "MsgViewHolderAINote";
    private static final int DefaultIconBig = R.drawable.message_icon_ainote_big;
    private AINoteAttachment attachment;
    private AINoteAttachmentData aiNoteData;

    public MsgViewHolderAINote(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bindContentView() {
        // The cast assumes only AI-note attachments reach this holder. The attachment is stored
        // because onItemClick reads it, so a click only works after a bind.
        attachment = (AINoteAttachment) this.message.getAttachment();
        aiNoteData = attachment.aiNoteData;
        // 标题
        setTitle();
        // 摘要
        summaryTv.setText(aiNoteData.getBodyText());
        // logo-来源icon
        sourceIcon.setImageResource(R.drawable.message_icon_ainote_small);
        //  来源desc
        sourceDesc.setText(context.getText(R.string.message_ai_note));
        // 预览图
        RequestBuilder<Drawable> builder = Glide.with(AppConfig.getApplication()).load(aiNoteData.getImageUrl());
        // The same big note icon covers three cases: it shows while loading, when the image URL is
        // null, and when loading fails.
        builder.apply((new RequestOptions()).placeholder(DefaultIconBig).fallback(DefaultIconBig).error(DefaultIconBig)).into(icon);
    }

    private void setTitle() {
        // 标题
        titleTv.setText(aiNoteData.getTitleWithDefault());
        setCollectionHighLight();
    }

    private void setCollectionHighLight() {
        // This runs after the default title is set. In collection search mode, the highlighted raw
        // title replaces it, without the default substitute. Otherwise the default title stays.
        if (isNeedHighLightInCollection()){
            IMMessage message = getHighLightMsgInCollection();
            AINoteAttachment aiNoteAttachment = (AINoteAttachment) message.getAttachment();
            String title = aiNoteAttachment.getAiNoteData().getTitle();
            titleTv.setText(StringUtils.searchResultHtmlShow(title));
        }
    }

    @Override
    public void onItemClick() {
        WebBrowserHelper.openWebBrowser(context, attachment.aiNoteData.getHandyNotesUrl());
        EventSend.sendAINoteMsgClick();
    }
}
