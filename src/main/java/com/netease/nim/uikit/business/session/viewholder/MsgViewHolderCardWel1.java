/*
 * Shows a welcome card message with a background image, a content line and a title. Tapping it
 * calls TaTaRNUtils.goLiving with this chat's session id for students and shows a short notice to
 * everyone else.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.CardWelcome1Attachment;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import utils.DefaultUtils;

public class MsgViewHolderCardWel1 extends MsgViewHolderBase {


    protected TextView tv_msg_card_title, tv_card_content;
    protected LinearLayout ll_msg_card;
    protected ImageView iv_msg_card_what;
    protected int padding = ScreenUtil.dip2px(12);


    public MsgViewHolderCardWel1(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_card_wel1;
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
        // The cast expects only CardWelcome1Attachment messages. The data's content goes into the
        // title view and its title into the content view.
        CardWelcome1Attachment.Data data = ((CardWelcome1Attachment) message.getAttachment()).data;

        tv_msg_card_title.setText(data.getContent());

        // Center-crop runs before rounding, so the 20px corners are cut on the cropped bounds.
        // DiskCacheStrategy.ALL stores both the source and the transformed result on disk.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCornersTransformation(20,0, RoundedCornersTransformation.CornerType.ALL))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(iv_msg_card_what)
                .load(data.getBackgroundUrl())
                .apply(options)
        .into(iv_msg_card_what);
        tv_card_content.setText(data.getTitle());
        // The listener is rebuilt on every bind so it captures the current holder's session. The
        // tracker is notified before the role check.
        ll_msg_card.setOnClickListener(v -> {
            Tracker.onClick(v);
            // Only a student account starts the session with this session id. Other accounts get a
            // toast saying no action is needed.
            if (DefaultUtils.INSTANCE.isStu()){
                TaTaRNUtils.goLiving(getSessionId());
            }else {
                DefaultUtils.INSTANCE.showToast(tv_msg_card_title.getContext(),"您无须操作哦～");
            }
        });
        // The card consumes taps, so long presses must be bound to it explicitly.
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
