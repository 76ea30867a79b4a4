/*
 * Shows the text of a call-created message in a plain text bubble, accepting either of two
 * call-creation attachment types.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.demo.session.extension.RtcCallCreateAttachment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class MsgViewHolderAVCallCreate extends MsgViewHolderBase {

    protected TextView bodyTextView;
    /**
     * Converted from 12dp to pixels once per holder, then applied to all four sides in
     * inflateContentView.
     */
    private int padding = ScreenUtil.dip2px(12);

    public MsgViewHolderAVCallCreate(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
        bodyTextView.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void bindContentView() {
        MsgAttachment attachment = message.getAttachment();
        // Both attachment types supply only a content string. Any other attachment type leaves the
        // text view as it was.
        if (attachment instanceof AVCallCreateAttachment) {
            AVCallCreateAttachment avCallCreateAttachment = (AVCallCreateAttachment) message.getAttachment();
            bodyTextView.setText(avCallCreateAttachment.getContent());
        } else if (attachment instanceof RtcCallCreateAttachment) {
            RtcCallCreateAttachment rtcCallCreateAttachment = (RtcCallCreateAttachment) message.getAttachment();
            bodyTextView.setText(rtcCallCreateAttachment.getContent());
        }
    }

    @Override
    protected int leftBackground() {
        // Bubble backgrounds come from the global UI-kit options, so these messages share the
        // common bubble style on both sides.
        return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
    }

    @Override
    protected int rightBackground() {
        return NimUIKitImpl.getOptions().getMsgRightCommonBg();
    }
}
