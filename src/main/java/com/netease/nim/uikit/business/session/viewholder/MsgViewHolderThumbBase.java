/*
 * Base for chat items that show a picture thumbnail without a bubble, used for image and video
 * messages. bindContentView first lets the subclass load the picture, usually through
 * loadThumbnailImage, and then refreshStatus shows or hides the progress overlay from the
 * message's send or attachment status. loadThumbnailImage sizes the view from the image's pixel
 * bounds and the screen-based edge limits before it hands the path to Glide. Subclasses supply
 * loadImage, and they may override showDialog to react to taps on the overlay while a message is
 * sending.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.io.File;

/**
 * 带缩略图的消息（图片、视频）：按原图宽高定缩略图尺寸，显示上传/下载进度；
 * 发送中点遮罩可取消（showDialog）。
 */
public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {

    protected ImageView thumbnail;
    protected ProgressBar progressBar;
    protected View progressCover;
    protected TextView progressLabel;

    public MsgViewHolderThumbBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /**
     * Longest thumbnail edge in dp, which is half of the screen's shorter side after px2dip. If
     * that side comes out as 360, this gives 180 and getImageMinEdge gives 90.
     */
    public static int getImageMaxEdge() {
        return (int) (ScreenUtil.px2dip(ScreenUtil.screenMin) * 0.5f);
    }

    public static int getImageMinEdge() {
        return (int) (ScreenUtil.px2dip(ScreenUtil.screenMin) * 0.25f);
    }

    @Override
    public void inflateContentView() {
        thumbnail = findViewById(R.id.thumbnail);
        progressBar = findViewById(R.id.message_item_thumb_progress_bar);
        progressCover = findViewById(R.id.message_item_thumb_loading_cover);
        progressLabel = findViewById(R.id.message_item_round_progress_text);
    }

    @Override
    public void bindContentView() {
        loadImage();
        refreshStatus();
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    /** 加载缩略图，子类按附件类型实现 */
    protected abstract void loadImage();

    /** 上传/下载进度 0~1 */
    protected float getProgress() {
        // Returns 0 when the holder has no message adapter; otherwise returns the adapter's value
        // for this message.
        return getMsgAdapter() != null ? getMsgAdapter().getProgress(message) : 0;
    }

    /** 发送中点遮罩时的确认框 */
    protected void showDialog(Context context) {
    }

    /**
     * The overlay shows while an outgoing message is sending, or while a received message's
     * attachment is transferring. Each overlay view is null-checked because findViewById returns
     * null when the layout lacks that id.
     */
    private void refreshStatus() {
        boolean transferring = message.getStatus() == MsgStatusEnum.sending
                || (isReceivedMessage() && message.getAttachStatus() == AttachStatusEnum.transferring);
        int visibility = transferring ? View.VISIBLE : View.GONE;
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
        if (progressCover != null) {
            progressCover.setVisibility(visibility);
            // A tap opens showDialog only while the message is sending. A received download gets a
            // null listener, which also clears any listener left by an earlier message bound to
            // this holder.
            progressCover.setOnClickListener(transferring && message.getStatus() == MsgStatusEnum.sending
                    ? v -> showDialog(context) : null);
        }
        if (progressLabel != null) {
            progressLabel.setVisibility(visibility);
            // Progress is a fraction: 0.374 becomes Math.round(37.4) = 37 and shows as "37%".
            progressLabel.setText(Math.round(getProgress() * 100) + "%");
        }
    }

    /** 按路径（本地文件或 url）加载缩略图，尺寸由原图宽高决定 */
    protected void loadThumbnailImage(String path, String extension) {
        if (thumbnail == null) {
            return;
        }
        // The size is computed before the empty-path check, so the failure image below also gets
        // the thumbnail dimensions.
        int[] bounds = getBounds(path);
        ImageUtil.ImageSize size = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
        ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
        if (params != null) {
            params.width = ScreenUtil.dip2px(size.width);
            params.height = ScreenUtil.dip2px(size.height);
            thumbnail.setLayoutParams(params);
        }
        if (TextUtils.isEmpty(path)) {
            thumbnail.setImageResource(GlideUtils.COMMON_FAILED);
            return;
        }
        // An existing local file is loaded as a File; otherwise the string goes to Glide as given,
        // such as a url.
        Object model = new File(path).exists() ? new File(path) : path;
        // GIF extensions load with asGif so the animation plays.
        if (ImageUtil.isGif(extension)) {
            Glide.with(thumbnail.getContext()).asGif().load(model).error(GlideUtils.COMMON_FAILED).into(thumbnail);
        } else {
            Glide.with(thumbnail.getContext()).load(model).error(GlideUtils.COMMON_FAILED).into(thumbnail);
        }
    }

    /**
     * Returns width and height in pixels, tried in this order: the decoded bounds of the local
     * file, then the size recorded in the image or video attachment, then {0, 0}. A decoded result
     * with a side of 0 or less is dropped in favor of the attachment.
     */
    private int[] getBounds(String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            int[] bounds = BitmapDecoder.decodeBound(new File(path));
            if (bounds[0] > 0 && bounds[1] > 0) {
                return bounds;
            }
        }
        if (message.getAttachment() instanceof ImageAttachment) {
            ImageAttachment a = (ImageAttachment) message.getAttachment();
            return new int[]{a.getWidth(), a.getHeight()};
        }
        if (message.getAttachment() instanceof VideoAttachment) {
            VideoAttachment a = (VideoAttachment) message.getAttachment();
            return new int[]{a.getWidth(), a.getHeight()};
        }
        return new int[]{0, 0};
    }

    /** 下载附件（收到的消息先下缩略图） */
    protected void downloadAttachment() {
        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
    }
}
