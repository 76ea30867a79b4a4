/*
 * Loads a message thumbnail with Glide and shows failedRes on error, drawing maskBg as the
 * background and clipping the view to that background's outline. The public entry points differ
 * only in how they build the Glide model. loadAsPath always wraps a non-null path in a File,
 * loadAsUrl passes the string through, and loadImage wraps only paths that start with '/'. Each
 * one calls load, which forwards Glide's failure and ready callbacks to an optional
 * GlideRequestListener. loadAsPath and loadAsUrl pass no listener.
 */
package com.ixtavan.tata.message.widget.imageView

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView
import java.io.File

/**
 * 用 Glide 加载本地路径或网络地址的缩略图；maskBg 作为背景并按其轮廓裁剪，失败时显示 failedRes
 */
class GlideImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MsgThumbImageView(context, attrs) {

    fun loadAsPath(path: String?, maskBg: Int, extension: String?, failedRes: Int) =
        load(if (path == null) null else File(path), failedRes, maskBg, null)

    fun loadAsUrl(url: String?, maskBg: Int, extension: String?, failedRes: Int) =
        load(url, failedRes, maskBg, null)

    @JvmOverloads
    fun loadImage(path: String?, extension: String?, failedRes: Int, maskBg: Int, listener: GlideRequestListener? = null) {
        val model: Any? = if (path != null && path.startsWith("/")) File(path) else path
        load(model, failedRes, maskBg, listener)
    }

    private fun load(model: Any?, failedRes: Int, maskBg: Int, listener: GlideRequestListener?) {
        setBackgroundResource(maskBg)
        // With clipping on, the drawn image follows the shape of the maskBg background set just
        // above, for example its rounded corners.
        clipToOutline = true
        // The listener hears onBeforeLoad before the request is built, so it runs before either
        // Glide callback.
        listener?.onBeforeLoad()
        Glide.with(this).load(model).error(failedRes)
            .listener(object : RequestListener<Drawable> {
                // When there is no listener, this returns false, which lets Glide go on and set
                // the error or loaded drawable on this view. A listener that returns true takes
                // over that step.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean =
                    listener?.onLoadFailed(e, model, target, isFirstResource) ?: false

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean =
                    listener?.onResourceReady(resource, model, target, dataSource, isFirstResource) ?: false
            })
            .into(this)
    }
}
