/*
 * Shows a learning-circle post as a card: avatar, title, optional text, picture strip or one video
 * thumbnail, an optional link row and a fixed source label. Inflation decides from the message
 * whether the card gets margins and a bubble background, and the same isPadding flag later picks
 * the bubble background. Binding fills the sections one by one, each hiding its own view when it
 * has no data. A tap opens the post's detail page by its moment number.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.flutter.FlutterSkip;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.imageView.RoundCornerImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.MomentsAttachment;
import com.netease.nim.demo.session.extension.MomentsAttachmentListItem;
import com.netease.nim.demo.session.extension.MomentsLinkMessage;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.List;

/**
 * 学习圈的模版
 */
public class MsgViewHolderMoments extends MsgViewHolderBase {
    private MomentsAttachment attachment;
    protected RoundCornerImageView avatarIv;
    protected TextView titleTv;
    protected TextView contentTv;
    protected LinearLayout resContainer;
    protected ImageView sourceIcon;
    protected TextView sourceDesc;
    /**
     * Set during inflation and read by leftBackground and rightBackground, so the margins and
     * bubble background stay in step.
     */
    protected boolean isPadding = false;
    protected LinearLayout momentLinkContainer;

    public MsgViewHolderMoments(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_moments;
    }

    @Override
    public void inflateContentView() {
        avatarIv = view.findViewById(R.id.iv_avatar);
        titleTv = view.findViewById(R.id.message_moment_title);
        contentTv = view.findViewById(R.id.message_moment_content);
        resContainer = view.findViewById(R.id.message_moment_res_container);
        sourceIcon = view.findViewById(R.id.message_item_link_source_icon);
        sourceDesc = view.findViewById(R.id.message_item_link_source_desc);
        // Padding applies to messages outside a thread, and to thread messages that carry
        // quick-comment data.
        isPadding = !message.isThread() || MessageHelper.isHasQuickCommentData(message);
        momentLinkContainer = view.findViewById(R.id.moment_link_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (params != null) {
            if (this.isPadding) {
                // 12dp on all four sides when padded, none otherwise.
                int td = ScreenUtil.dip2px(12);
                params.setMargins(td, td, td, td);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
        }
        contentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
    }

    @Override
    public void bindContentView() {
        attachment = (MomentsAttachment) message.getAttachment();
        titleTv.setText(attachment.getMsgTitle());
        setMomentContentView();
        setMomentPicsView();
        setMomentLinkView();
        // The avatar is loaded after the text sections, with the shared common request options.
        Glide.with(context).load(attachment.getMomentsAttachment().getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(avatarIv);

        sourceIcon.setImageResource(R.drawable.message_icon_moments);
        sourceDesc.setText(DemoCache.getContext().getString(R.string.message_moments));
    }

    private void setMomentContentView() {
        String momentContent = attachment.getMomentsAttachment().getMomentContent();
        if (!TextUtils.isEmpty(momentContent)) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(momentContent);
            // Runs only when there is content, so highlighting never makes an empty content view
            // visible.
            setCollectionHighLight();
        } else {
            contentTv.setVisibility(View.GONE);
        }
    }

    private void setMomentPicsView() {
        // The first item's type picks the layout: type 1 adds a picture view per item, type 2 adds
        // one video view for the first item only, and any other type leaves the container visible
        // but empty.
        List<MomentsAttachmentListItem> attachmentList = attachment.getMomentsAttachment().getAttachmentList();
        if (!attachmentList.isEmpty()) {
            resContainer.setVisibility(View.VISIBLE);
            // Old children are removed first because the holder is reused and would otherwise pile
            // up views from earlier messages.
            resContainer.removeAllViews();
            if (attachmentList.get(0).getAttachmentType() == 1) {
                for (int i = 0; i < attachmentList.size(); i++) {
                    resContainer.addView(createSrcPicView(attachmentList.get(i), i));
                }
            } else if (attachmentList.get(0).getAttachmentType() == 2) {
                resContainer.addView(createSrcVideoView(attachmentList.get(0)));
            }
        } else {
            resContainer.setVisibility(View.GONE);
        }
    }

    private void setMomentLinkView() {
        ImageView iv = momentLinkContainer.findViewById(R.id.message_item_link_icon);
        TextView tv = momentLinkContainer.findViewById(R.id.moment_link_content);
        MomentsLinkMessage linkMessage = attachment.getMomentsAttachment().getLinkMessage();
        // An empty link URL hides the whole link row; otherwise the title is shown, or the URL
        // when the title is empty.
        if (!linkMessage.getLinkUrl().isEmpty()) {
            if (!linkMessage.getLinkTitle().isEmpty()) {
                tv.setText(linkMessage.getLinkTitle());
            } else {
                tv.setText(linkMessage.getLinkUrl());
            }
            if (!linkMessage.getLinkIcon().isEmpty()) {
                // A given icon is center-cropped with the default icon as placeholder and error
                // image; with no icon the default is loaded directly.
                Glide.with(context).load(linkMessage.getLinkIcon()).apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.message_moment_link_default_icon)
                                .error(R.drawable.message_moment_link_default_icon))
                        .into(iv);
            } else {
                Glide.with(context).load(R.drawable.message_moment_link_default_icon).into(iv);
            }
            momentLinkContainer.setVisibility(View.VISIBLE);
        } else {
            momentLinkContainer.setVisibility(View.GONE);
        }
    }

    private FrameLayout createSrcPicView(MomentsAttachmentListItem item, int index) {
        FrameLayout.LayoutParams picViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // The first picture has no left margin and later ones get 10 raw pixels, so three pictures
        // have two gaps between them.
        if (index == 0) {
            picViewParams.setMargins(0, 0, 0, 0);
        } else {
            picViewParams.setMargins(10, 0, 0, 0);
        }
        // Inflated without a parent, so the layout params must be set explicitly; the image view
        // is expected as the first child.
        FrameLayout picView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.message_moments_res_pic, null);
        picView.setLayoutParams(picViewParams);
        Glide.with(context).asBitmap().load(item.getUrl()).apply(GlideUtils.getLinkIconLoadErrorRequestOptions()).into((ImageView) picView.getChildAt(0));
        return picView;
    }

    private FrameLayout createSrcVideoView(MomentsAttachmentListItem item) {
        FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // The video view always gets the 10 pixel left margin, since at most one is added.
        videoViewParams.setMargins(10, 0, 0, 0);
        FrameLayout videoView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.message_moments_res_video, null);
        videoView.setLayoutParams(videoViewParams);
        Glide.with(context).load(item.getUrl()).apply(GlideUtils.getLinkIconLoadErrorRequestOptions()).into((ImageView) videoView.getChildAt(0));
        return videoView;
    }

    @Override
    public void onItemClick() {
        // The moment number is passed on as a string.
        String momentNumber = String.valueOf(attachment.getMomentsAttachment().getMomentNumber());
        FlutterSkip.getInstance().goToMomentsDetails(context, momentNumber);
    }

    @Override
    protected int leftBackground() {
        // With no padding no bubble background resource is returned, so the card shows without a
        // bubble.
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

    private void setCollectionHighLight() {
        if (isNeedHighLightInCollection()) {
            // The highlighted text is read from the collection's highlighted message and replaces
            // the plain content.
            String momentContent = ((MomentsAttachment) getHighLightMsgInCollection().getAttachment()).getMomentsAttachment().getMomentContent();
            contentTv.setText(StringUtils.searchResultHtmlShow(momentContent));
        }
    }
}
