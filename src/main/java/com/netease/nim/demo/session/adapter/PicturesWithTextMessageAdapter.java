/*
 * Feeds a RecyclerView with the images of one picture-with-text chat message. Each cell loads
 * either a local file or the remote thumbnail. A lone image is sized from its own dimensions,
 * while several images become equal squares in a three-per-row grid. A Glide-backed image view
 * loads each picture, and its callbacks show or hide a progress spinner and cover according to the
 * attachment's transfer status. Taps and long presses are passed to an optional listener.
 */
package com.netease.nim.demo.session.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.imageView.GlideImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * 图文混合多条图片消息
 */
public class PicturesWithTextMessageAdapter extends RecyclerView.Adapter<PicturesWithTextMessageAdapter.ItemViewHolder> {
    private final String TAG = "PicturesWithTextMessageAdapter";
    /**
     * Caller-supplied list of images, read by adapter position; its size also picks single or grid
     * layout.
     */
    private final ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList;
    private final Context context;
    /**
     * The message whose extension maps each image index to a downloaded local path.
     */
    private final IMMessage message;
    private final OnPicturesClickListener onPicturesClickListener;

    public PicturesWithTextMessageAdapter(Context context, IMMessage message, ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList, OnPicturesClickListener onPicturesClickListener) {
        this.context = context;
        this.message = message;
        this.beanArrayList = beanArrayList;
        this.onPicturesClickListener = onPicturesClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's own layout_width/height attributes, so
        // cell size comes from the params set in onBindViewHolder.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_picture_item, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PicturesWithTextMessageBean.PicturesMessageBean imageMessageBean = beanArrayList.get(position);
        // The lookup uses the bean's own index, not the adapter position, so the two may differ.
        String path = MessageHelper.getLocalPathFromExtension(message, imageMessageBean.getIndex());
        String loadUrl;
        // The local file wins only if the path is non-empty and the file still exists; otherwise
        // the remote thumbnail URL is loaded.
        if (!TextUtils.isEmpty(path) && new File(Objects.requireNonNull(path)).exists()) {
            loadUrl = path;
        } else {
            loadUrl = imageMessageBean.getBody().getThumbFileUrl();
        }
        int maxSize = 3;
        // Screen width minus two 56dp margins and three 8dp gaps, e.g. 1080 - 2*168 - 3*24 = 672
        // px at density 3.
        int leftWidth = (ScreenUtil.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_56) * 2 - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 3);
        ViewGroup.LayoutParams imageParams = holder.avatarImageView.getLayoutParams();
        ViewGroup.LayoutParams loadingParams = holder.loadingCover.getLayoutParams();
        // A single image keeps its aspect ratio; the grid branch ignores it.
        if (beanArrayList.size() == 1) {
            ImageUtil.ImageSize imageSize = getImageSize(path, imageMessageBean);

             imageParams.width = imageSize.width;
             imageParams.height = imageSize.height;

            loadingParams.width = imageSize.width;
            loadingParams.height = imageSize.height;
        } else {
            // Two 8dp gaps are removed and the rest split three ways, e.g. (672 - 48) / 3 = 208 px
            // square cells; the cover gets the same size so it overlays the image exactly.
            imageParams.width = (leftWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2) / maxSize;
            imageParams.height = (leftWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2) / maxSize;

            loadingParams.width = (leftWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2) / maxSize;
            loadingParams.height = (leftWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2) / maxSize;
        }
        holder.avatarImageView.setLayoutParams(imageParams);
        holder.loadingCover.setLayoutParams(loadingParams);
        holder.avatarImageView.loadImage(loadUrl, imageMessageBean.getBody().getExtension(), GlideUtils.COMMON_FAILED, maskBg(), new MsgThumbImageView.GlideRequestListener() {
            @Override
            public void onBeforeLoad() {
                Blog.i(TAG, "onBeforeLoad,index = " + imageMessageBean.getIndex() + ",imageMessageBean.getStatus() = " + imageMessageBean.getStatus());
                // The spinner and cover are visible from the moment loading starts until a
                // callback hides them.
                holder.progressBars.setVisibility(View.VISIBLE);
                holder.loadingCover.setVisibility(View.VISIBLE);

            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                // On failure the overlay is hidden so the cell does not spin forever.
                holder.progressBars.setVisibility(View.GONE);
                holder.loadingCover.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                Blog.i(TAG, "onResourceReady,index = " + imageMessageBean.getIndex() + ",imageMessageBean.getStatus() = " + imageMessageBean.getStatus());
                // Even with the picture ready, an attachment still transferring keeps the overlay
                // showing; any other status clears it.
                if (imageMessageBean.getStatus() == AttachStatusEnum.transferring) {
                    holder.progressBars.setVisibility(View.VISIBLE);
                    holder.loadingCover.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBars.setVisibility(View.GONE);
                    holder.loadingCover.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // The tap is reported to the app-log tracker first, then forwarded only if a listener was
        // supplied.
        holder.avatarImageView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (null != onPicturesClickListener) {
                onPicturesClickListener.onPicturesClick(imageMessageBean);
            }
        });
        holder.avatarImageView.setOnLongClickListener(v -> {
            if (null != onPicturesClickListener) {
                onPicturesClickListener.onPicturesLongClick();
            }
            // The long press is consumed, so releasing the finger does not also fire a click.
            return true;
        });
    }

    private int maskBg() {
        return R.drawable.nim_message_item_round_corner_bg;
    }


    @Override
    public int getItemCount() {
        return beanArrayList.size();
    }

    /**
     * Takes pixel bounds from the local file when it decodes, otherwise the width and height
     * stored in the message body. The result is then fitted between a max and a min edge in dp and
     * converted back to pixels.
     */
    private ImageUtil.ImageSize getImageSize(String path, PicturesWithTextMessageBean.PicturesMessageBean imageMessageBean) {
        int width, height;
        int[] bounds = null;
        if (path != null && new File(path).exists()) {
            bounds = BitmapDecoder.decodeBound(new File(path));
        }
        if (bounds == null) {
            width = imageMessageBean.getBody().getWidth();
            height = imageMessageBean.getBody().getHeight();
        } else {
            width = bounds[0];
            height = bounds[1];
        }

        // Both limits are fractions of the shorter screen edge in dp, e.g. 1080 px at density 3 is
        // 360 dp, giving a max edge of 198 and a min edge of 46 (46.8 truncated).
        int maxEdge = (int) (ScreenUtil.px2dip(ScreenUtil.screenMin) * 0.55);
        int minEdge = (int) (ScreenUtil.px2dip(ScreenUtil.screenMin) * 0.13); // 取一个较合适的值

        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(width, height, maxEdge, minEdge);
        // getThumbnailDisplaySize works in dp, so both edges are turned back into pixels for the
        // layout params.
        imageSize.width = ScreenUtil.dip2px(imageSize.width);
        imageSize.height = ScreenUtil.dip2px(imageSize.height);
        return imageSize;
    }

    /**
     * Holds the image, spinner and cover views that onBindViewHolder resizes and toggles for each
     * bound cell.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        GlideImageView avatarImageView;
        ProgressBar progressBars;
        View loadingCover;
        TextView progressLabels;

        public ItemViewHolder(View view) {
            super(view);
            avatarImageView = view.findViewById(R.id.contact_select_area_image);
            progressBars = view.findViewById(R.id.message_item_thumb_progress_bar);
            progressLabels = view.findViewById(R.id.message_item_round_progress_text);
            loadingCover = view.findViewById(R.id.message_item_thumb_loading_cover);

        }
    }

    /**
     * A click passes the tapped image's bean; a long click carries no argument.
     */
    public interface OnPicturesClickListener {
        void onPicturesClick(PicturesWithTextMessageBean.PicturesMessageBean bean);

        void onPicturesLongClick();
    }
}
