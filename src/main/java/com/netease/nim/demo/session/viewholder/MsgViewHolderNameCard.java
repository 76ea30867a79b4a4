/*
 * Shows a contact name card with avatar, name and company, and opens the contact's home page when
 * clicked. inflateContentView fixes the padding style once from the message's thread and
 * quick-comment state, setting margins and backgrounds together; isPadding then also decides
 * whether leftBackground and rightBackground return a bubble. bindContentView fills the texts and
 * avatar and caps the card's width to the space left for a message.
 */
package com.netease.nim.demo.session.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.NameCardAttachment;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderNameCard extends MsgViewHolderBase {
    private ImageView avatarImage;
    private TextView nameText;
    private TextView companyText;
    private ConstraintLayout rootView;
    /**
     * Set once at inflation; true means 12dp margins with a white inner card, false means no
     * margins and no bubble.
     */
    private boolean isPadding = false;


    public MsgViewHolderNameCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_name_card;
    }

    @Override
    public void inflateContentView() {
        avatarImage = findViewById(R.id.message_item_name_card_avatar);
        nameText = findViewById(R.id.message_item_name_card_name);
        companyText = findViewById(R.id.message_item_name_card_company);
        avatarImage = findViewById(R.id.message_item_name_card_avatar);
        rootView = findViewById(R.id.message_item_name_card_rootView);
        // Non-thread messages, or thread messages with quick-comment data, get padding; a thread
        // message without quick comments gets the bordered card directly, with no container
        // background.
        isPadding = (!message.isThread() || MessageHelper.isHasQuickCommentData(message));
        // Margins and backgrounds change only when contentContainer has LinearLayout params;
        // otherwise the defaults from the layout stay.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (params != null) {
            if (isPadding) {
                int dp12 = ScreenUtil.dip2px(12f);
                params.setMargins(dp12, dp12, dp12, dp12);
                contentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                rootView.setBackgroundResource(R.drawable.nim_message_white_8_bg);
            } else {
                params.setMargins(0, 0, 0, 0);
                contentContainer.setBackgroundResource(0);
                rootView.setBackgroundResource(R.drawable.nim_message_file_item_bg);
            }
        }
    }

    @Override
    public void bindContentView() {
        // The cast assumes the attachment is a NameCardAttachment; the avatar is loaded with
        // Glide's common request options.
        NameCardAttachment nameCardAttachment = (NameCardAttachment) message.getAttachment();
        nameText.setText(nameCardAttachment.getName());
        companyText.setText(nameCardAttachment.getCompany());
        Glide.with(context).load(nameCardAttachment.getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(avatarImage);

        //消息最大宽度减去左右头像的距离  min(rootView宽度,消息最大宽度)
        int messageMaxWidth = ScreenUtil.screenWidth - CommonUtilKt.dp2px(112);
        ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
        if (rootParams != null) {
            rootParams.width = Math.min(ScreenUtil.dip2px(239f), messageMaxWidth);
            rootView.setLayoutParams(rootParams);
        }
    }

    @Override
    protected int leftBackground() {
        if (isPadding) {
            return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
        } else {
            return 0;
        }
    }

    @Override
    protected int rightBackground() {
        if (isPadding) {
            return NimUIKitImpl.getOptions().getMsgRightCommonBg();
        } else {
            return 0;
        }
    }

    @Override
    public void onItemClick() {
        // The base click handling runs first, then the contact's home page opens with the card's
        // IM code.
        super.onItemClick();

        NameCardAttachment nameCardAttachment = (NameCardAttachment) message.getAttachment();
        SessionHelper.startHomePage(context, nameCardAttachment.getImCode());
    }
}
