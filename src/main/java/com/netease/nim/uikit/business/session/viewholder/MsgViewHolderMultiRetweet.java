/*
 * Shows a merged-forward message as its session name in square brackets, reusing the plain text
 * layout. A tap opens the screen that lists the forwarded messages. For example, a session named
 * Team A shows as [Team A].
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;

/**
 * 合并转发消息：显示标题，点击打开合并转发的消息列表。
 */
public class MsgViewHolderMultiRetweet extends MsgViewHolderBase {

    private TextView titleView;

    public MsgViewHolderMultiRetweet(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        // The text item layout is reused, so only its body TextView is needed, and it serves as
        // the title.
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        titleView = findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    public void bindContentView() {
        MultiRetweetAttachment attachment = (MultiRetweetAttachment) message.getAttachment();
        // This assumes the factory routed only merged-forward attachments here, because any other
        // attachment type would fail this cast.
        titleView.setText(String.format("[%s]", attachment.getSessionName()));
    }

    @Override
    public void onItemClick() {
        // The whole message is handed over, and the opened screen works from its attachment.
        WatchMultiRetweetActivity.start(context, message);
    }
}
