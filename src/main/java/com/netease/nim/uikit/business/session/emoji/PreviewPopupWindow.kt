/*
 * Shows one shared popup, 141dp square, above a tapped grid cell and loads a preview image into it
 * with Glide. The popup and its views are built once from the application context and reused, so
 * each showPopWindow call repositions it and replaces the image, and dismissPopWindow hides it. A
 * loading view stays visible until Glide reports success or failure.
 */
package com.netease.nim.uikit.business.session.emoji

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class PreviewPopupWindow private constructor(){
    private val imageView: ImageView
    private val imageLoadingView: View
    private val popupWindow: PopupWindow

    init {
        val context = AppConfig.getApplication()
        val contentView = LayoutInflater.from(context).inflate(R.layout.message_bottom_collect_images_preview_layout, null)
        imageView = contentView.findViewById(R.id.triImageView)
        imageLoadingView = contentView.findViewById(R.id.imageLoadingView)
        popupWindow = PopupWindow(contentView, ScreenUtil.dip2px(141f), ScreenUtil.dip2px(141f),true)
        // Measures with zero (unspecified) specs, so measuredWidth and measuredHeight, which the
        // placement uses, are the layout's own size rather than the 141dp window size.
        contentView.measure(0, 0)
        // The background lets the outside-touchable, focusable popup close when the user touches
        // outside it.
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener { }
    }

    fun showPopWindow(context: Context, anchorView: View, columnPosition: Int, placeHolderDrawable: Drawable?, originalUrl: String, isGif: Boolean) {

        val loc = IntArray(2)
        anchorView.getLocationOnScreen(loc)

        // Align the popup to the left edge, center or right edge of the anchor depending on its column
        when (columnPosition) {
            0 -> loc[0] = loc[0]
            // Centers the popup on the anchor: an anchor at x 500 and 200px wide with content
            // 400px wide gives 500 − 100 = 400. Columns outside 0 to 3 keep the anchor's x.
            1, 2 -> loc[0] = loc[0] - (popupWindow.contentView.measuredWidth - anchorView.measuredWidth) / 2
            // Aligns the right edges: the same numbers give 500 − 200 = 300.
            3 -> loc[0] = loc[0] - (popupWindow.contentView.measuredWidth - anchorView.measuredWidth)
        }
        // Places the popup's bottom 11dp above the anchor's top.
        loc[1] = loc[1] - popupWindow.contentView.measuredHeight - ScreenUtil.dip2px(11f)
        popupWindow.showAtLocation(anchorView, Gravity.TOP or Gravity.START, loc[0], loc[1])

        // A given placeholder also serves as the fallback and error image; otherwise the shared
        // error options apply.
        val requestOptions = if (placeHolderDrawable == null) GlideUtils.getImageLoadErrorRequestOptions() else RequestOptions().placeholder(placeHolderDrawable).fallback(placeHolderDrawable).error(placeHolderDrawable)

        imageLoadingView.visibility = View.VISIBLE
        Glide.with(context).asDrawable().apply(requestOptions).load(originalUrl).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                imageLoadingView.visibility = View.GONE
                // Returning false lets Glide still put the error drawable into imageView.
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                imageLoadingView.visibility = View.GONE
                return false
            }
        }).into(imageView)
    }


    fun dismissPopWindow() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    companion object {

        @JvmStatic
        val INSTANCE: PreviewPopupWindow by lazy{
            PreviewPopupWindow()
        }
    }
}
