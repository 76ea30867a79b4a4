/*
 * Shows a red-packet-opened notice as a centred line without a bubble, using the warning text
 * layout. inflateContentView finds the text view once, and bindContentView sets it to the
 * attachment's digest, which is a fixed label, so every such row reads the same.
 */
package com.netease.nim.demo.session.viewholder;

import android.widget.TextView;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

/**
 * 红包被领取的提示，居中显示、无气泡。
 */
public class MsgViewHolderOpenRedPacket extends MsgViewHolderBase {

    private TextView textView;

    public MsgViewHolderOpenRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text_warn;
    }

    @Override
    public void inflateContentView() {
        textView = view.findViewById(R.id.tvContent);
    }

    @Override
    public void bindContentView() {
        RedPacketOpenedAttachment attachment = (RedPacketOpenedAttachment) message.getAttachment();
        textView.setText(attachment.getDigest());
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }
}
