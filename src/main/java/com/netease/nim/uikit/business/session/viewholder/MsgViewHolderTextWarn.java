/*
 * Shows a centered warning text with no bubble, avatar or receipt, and the attachment picks the
 * wording. The text depends on whether the current IMKitClient account sent the message. The item
 * is always laid out as a received middle item.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.TextWarnAttachment;
import com.netease.yunxin.kit.corekit.im2.IMKitClient;

public class MsgViewHolderTextWarn extends MsgViewHolderBase {

    TextView tvContent;
    protected int padding;

    public MsgViewHolderTextWarn(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
        padding = ScreenUtil.dip2px(12);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text_warn;
    }

    @Override
    public void inflateContentView() {
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void bindContentView() {
        // Any exception is caught and ignored, for example when the attachment is not a
        // TextWarnAttachment or is null, and in that case the text view is not updated.
        try {
            TextWarnAttachment att = (TextWarnAttachment) this.message.getAttachment();
            // Passes true when the current account is the sender, so the attachment can word the
            // warning for the sender or for the receiver.
            String textContent = att.getText(TextUtils.equals(IMKitClient.account(), message.getFromAccount()));
            tvContent.setText(textContent);
        } catch (Exception ignored) {

        }

    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }


    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    /**
     * Returns true for every message, whoever sent it.
     */
    @Override
    public boolean isReceivedMessage() {
        return true;
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }
}
