/*
 * Image view for message thumbnails that adds only the two standard constructors. It also declares
 * a callback interface for the thumbnail load lifecycle, built on Glide's load types.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * 消息里的缩略图控件
 */
public class MsgThumbImageView extends AppCompatImageView {

    /** 加载缩略图的过程回调 */
    public interface GlideRequestListener {
        /**
         * Called before a load starts.
         */
        void onBeforeLoad();

        /**
         * Mirrors Glide's failure and success callbacks. The boolean return follows Glide's
         * listener convention, where true means the callback handled the result itself.
         */
        boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource);

        boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource);
    }

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
