/*
 * Renders a plain text message body in the chat list: the base holder inflates the layout named by
 * getContentResId, inflateContentView finds the text view, and bindContentView fills it for the
 * current message.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.style.ImageSpan;
import android.widget.TextView;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;

/**
 * 文本消息：表情标签换成图片，@ 的人名着色。
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    public void bindContentView() {
        // The @ names are colored first, and then emoji tags in that colored text become image
        // spans, so both styles end up in one TextView. ALIGN_BOTTOM puts each emoji image on the
        // bottom of its line.
        MoonUtil.identifyFaceExpression(context, bodyTextView,
                MessageHelper.getContentWithAitColor(message.getContent(), message), ImageSpan.ALIGN_BOTTOM);
    }
}
