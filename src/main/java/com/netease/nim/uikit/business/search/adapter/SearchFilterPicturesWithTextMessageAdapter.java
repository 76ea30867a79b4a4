/*
 * Lays out the pictures of a pictures-with-text message and reports taps on them. A lone picture
 * is sized from its own width and height through the thumbnail sizing helper, bounded by the chat
 * thumbnail maximum and minimum edges. With two or more pictures every cell is a square of at most
 * dp_74, shrunk if needed so that three cells and their gaps fit the available width. A tap
 * forwards the tapped picture to OnPicturesClickListener.
 */
package com.netease.nim.uikit.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.imageView.GlideImageView;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.util.ArrayList;

public class SearchFilterPicturesWithTextMessageAdapter extends RecyclerView.Adapter<SearchFilterPicturesWithTextMessageAdapter.ItemViewHolder> {
    private Context context;
    private String messageId;
    private ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnPicturesClickListener onPicturesClickListener;
    public interface OnPicturesClickListener {
        void onPicturesClick(PicturesWithTextMessageBean.PicturesMessageBean bean);
        void onPicturesLongClick();
    }
    public SearchFilterPicturesWithTextMessageAdapter(Context context,
                                                      String messageId,
                                                      ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> beanArrayList,
                                                      OnPicturesClickListener onPicturesClickListener) {
        this.context = context;
        this.messageId = messageId;
        this.beanArrayList = beanArrayList;
        this.onPicturesClickListener = onPicturesClickListener;

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_picture_item, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchFilterPicturesWithTextMessageAdapter.ItemViewHolder holder, int position) {
        PicturesWithTextMessageBean.PicturesMessageBean bean = beanArrayList.get(position);

        int normalWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_74);
        int normalHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_74);

        // Width left for the grid: the screen width minus two dp_56 margins and three dp_8 gaps.
        // For example, on a 1080px screen at density 3, dp_56 is 168px and dp_8 is 24px, giving
        // 1080 - 336 - 72 = 672px.
        int screenWidth = ScreenUtil.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_56) * 2 - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 3;


        ViewGroup.LayoutParams layoutParams = holder.avatarImageView.getLayoutParams();
        // The branch depends on how many pictures the whole message has, not on the position, so
        // every cell in one list is sized the same way.
        if (beanArrayList.size() == 1) {
            ImageUtil.ImageSize imageSize = getImageSize(bean);
            int width = imageSize.width;
            int height = imageSize.height;
            layoutParams.width = width;
            layoutParams.height = height;
        } else {
            // Two more dp_8 gaps are removed and the rest is split three ways. With 672px that
            // gives (672 - 48) / 3 = 208px, which is below dp_74's 222px at density 3, so each
            // square is 208px.
            normalWidth = Math.min(normalWidth, (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2) / 3);
            normalHeight = normalWidth;
            layoutParams.width = normalWidth;
            layoutParams.height = normalHeight;
        }

        holder.avatarImageView.setLayoutParams(layoutParams);

        holder.avatarImageView.loadImage(bean.getBody().getFileUrl(), bean.getBody().getExtension(), GlideUtils.COMMON_FAILED, R.drawable.nim_message_item_round_corner_bg);
        holder.avatarImageView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (onPicturesClickListener != null) {
                onPicturesClickListener.onPicturesClick(bean);
            }
        });
        // Returning false leaves the long press unconsumed, so it is not handled here.
        holder.avatarImageView.setOnLongClickListener(v -> {
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return beanArrayList.size();
    }

    private ImageUtil.ImageSize getImageSize(PicturesWithTextMessageBean.PicturesMessageBean bean) {
        int width = 0;
        int height = 0;
        // Width and height come straight from the message body; the two-element array only carries
        // them into the locals.
        int[] bounds = new int[]{bean.getBody().getWidth(), bean.getBody().getHeight()};
        width = bounds[0];
        height = bounds[1];
        return ImageUtil.getThumbnailDisplaySize(width, height, MsgViewHolderThumbBase.getImageMaxEdge(), MsgViewHolderThumbBase.getImageMinEdge());
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        GlideImageView avatarImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.contact_select_area_image);
            // The picture-item layout carries progress and loading-cover views. They are hidden
            // once per holder, since nothing in this adapter shows them again.
            itemView.findViewById(R.id.message_item_thumb_progress_bar).setVisibility(View.GONE);
            itemView.findViewById(R.id.message_item_round_progress_text).setVisibility(View.GONE);
            itemView.findViewById(R.id.message_item_thumb_loading_cover).setVisibility(View.GONE);
        }
    }
}
