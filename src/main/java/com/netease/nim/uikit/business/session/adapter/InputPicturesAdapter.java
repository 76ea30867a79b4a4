/*
 * Shows the selected pictures as thumbnails, each with a delete control, and reports taps back
 * through a listener. The adapter keeps the caller's List itself rather than a copy, so
 * addGLImage, removeGLImage and getPictures all work on that same list, and the caller sees every
 * change. Each bind loads the image with Glide, as an animated GIF when either extension check
 * passes and as a bitmap otherwise, from the local path or, when that path is empty, the URL. The
 * listener is read only when a click happens, so it may be set at any time; with none set, clicks
 * are ignored.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.FileUtil;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.util.List;

public class InputPicturesAdapter extends RecyclerView.Adapter<InputPicturesAdapter.GalleryItemViewHolder> {

    private Context context;
    /**
     * Shared with the caller; any change made to it outside this class needs a notify call before
     * the list on screen matches it again.
     */
    private List<GLImage> pictures;
    private HolderEventListener holderEventListener;

    public InputPicturesAdapter(Context context, List<GLImage> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public void setEventListener(HolderEventListener holderEventListener) {
        this.holderEventListener = holderEventListener;
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.nim_message_select_images_item, null);
        return new GalleryItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(GalleryItemViewHolder holder, final int position) {
        // The position captured by the click lambdas below stays valid because add and remove call
        // notifyDataSetChanged, which rebinds every visible row.
        final GLImage image = pictures.get(position);
        if (isGif(image)) {
            Glide.with(context)
                    .asGif()
                    .apply(GlideUtils.getImageLoadErrorRequestOptions())
                    .load(getDisplayPath(image))
                    .into(holder.avatarImageView);
        } else {
            String displayPath = getDisplayPath(image);
            Glide.with(context)
                    .asBitmap()
                    .load(displayPath)
                    .apply(GlideUtils.getImageLoadErrorRequestOptions())
                    .into(holder.avatarImageView);
        }

        ((View) holder.avatarDelIV.getParent()).setOnClickListener(v -> {
            Tracker.onClick(v);
            if (holderEventListener != null) {
                holderEventListener.onImageViewDelClick(image, position);
            }
        });
        holder.avatarImageView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (holderEventListener != null) {
                holderEventListener.onImageViewClick(position);
            }
        });
    }

    /**
     * Counts as GIF if ImageUtil.isGif accepts either the extension taken from the path or the
     * stored extension; a path ending in jpg with a stored gif extension still loads through
     * asGif.
     */
    private boolean isGif(GLImage image) {
        return ImageUtil.isGif(FileUtil.getExtensionName(image.getPath()))
                || ImageUtil.isGif(image.getExtension());
    }

    /**
     * Prefers the local path, and a null or empty path falls back to the remote URL.
     */
    private String getDisplayPath(GLImage image) {
        String path = image.getPath();
        if (TextUtils.isEmpty(path)) {
            return image.getUrl();
        }
        return path;
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    public void addGLImage(GLImage image) {
        pictures.add(image);
        notifyDataSetChanged();
    }

    /**
     * Removes by position only; the image is checked for null and otherwise unused, so the caller
     * must pass that image's current position.
     */
    public void removeGLImage(GLImage image, int position) {
        if (null == image) {
            return;
        }
        pictures.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list that backs the adapter.
     */
    public List<GLImage> getPictures() {
        return pictures;
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder{
        ImageView avatarImageView;
        ImageView avatarDelIV;

        public GalleryItemViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (ImageView) itemView.findViewById(R.id.contact_select_area_image);
            avatarDelIV = (ImageView) itemView.findViewById(R.id.contact_select_area_image_del);
        }
    }

    /**
     * Callbacks get the position bound to the row; the delete callback also gets the GLImage at
     * that row.
     */
    public interface HolderEventListener {
        void onImageViewClick(int position);

        void onImageViewDelClick(GLImage image, int position);
    }
}
