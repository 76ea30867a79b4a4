/*
 * Shows an ask-card message with a title prefixed with "我", a question icon loaded by Glide and
 * the question text. Tapping the card opens the question's jump URL.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.CardAskAttachment;
import com.netease.nim.demo.session.extension.CardAskAttachmentData;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderCard extends MsgViewHolderBase {


    protected TextView tv_msg_card_title, tv_card_content;
    protected LinearLayout ll_msg_card;
    protected ImageView iv_msg_card_what;
    protected int padding = ScreenUtil.dip2px(12);


    public MsgViewHolderCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_card;
    }

    @Override
    public void inflateContentView() {
        tv_msg_card_title = findViewById(R.id.tv_msg_card_title);
        ll_msg_card = findViewById(R.id.ll_msg_card);
        iv_msg_card_what = findViewById(R.id.iv_msg_card_what);
        tv_card_content = findViewById(R.id.tv_card_content);
    }

    @Override
    public void bindContentView() {
        // The cast expects only CardAskAttachment messages here. The title, icon, text and jump
        // URL all come from this data.
        CardAskAttachmentData cardAskAttachmentData = ((CardAskAttachment) message.getAttachment()).cardAskAttachmentData;

        tv_msg_card_title.setText("我" + cardAskAttachmentData.getTitle());

        // Glide.with(view) ties the request to the lifecycle of the view's host.
        Glide.with(iv_msg_card_what)
                .load(cardAskAttachmentData.getQuestion().getConsultIcon())
                .into(iv_msg_card_what);
        tv_card_content.setText(cardAskAttachmentData.getQuestion().getContent());
        // The listener is replaced on each bind and captures the current data, so a recycled
        // holder opens this message's URL. The tracker is told of the click before navigation.
        ll_msg_card.setOnClickListener(v -> {
            Tracker.onClick(v);
            TaTaRNUtils.clickNotificationWithUrl(cardAskAttachmentData.getQuestion().getJumpUrl(), true);
        });
        // The card handles taps itself, so long-click handling is bound to it explicitly to keep
        // the message's long-press behaviour.
        bindMessageLongClick(ll_msg_card);
    }


    @Override
    protected int leftBackground() {
        return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
    }

    @Override
    protected int rightBackground() {
        return NimUIKitImpl.getOptions().getMsgRightCommonBg();
    }
}
