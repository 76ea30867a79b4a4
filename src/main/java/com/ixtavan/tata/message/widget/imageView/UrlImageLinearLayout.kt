/*
 * Shows a horizontal row of clickable icons built from a list of floating-window details.
 * setImageUrls gathers each detail's image URL and hands them to GlideUtils.downloadImageList with
 * a callback. That callback runs addImagesData, which rebuilds the row from the same list. Each
 * icon opens its detail's jump address through AnniversaryManager when tapped.
 */
package com.ixtavan.tata.message.widget.imageView

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixtavan.tata.common.anniversary.AnniversaryManager
import com.ixtavan.tata.common.data.vo.FloatingWindowDetail
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.utils.dp2px
import com.bumptech.glide.Glide

class UrlImageLinearLayout : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
    }

    fun setImageUrls(activity: Activity, floatingWindowDetailList: List<FloatingWindowDetail>?){
        // A null or empty list returns here, leaving the current visibility and child views
        // untouched.
        if(floatingWindowDetailList.isNullOrEmpty()){
            return
        }
        val urls:MutableList<String> = mutableListOf()
        // Empty URLs are still collected here. addImagesData is the step that skips them.
        floatingWindowDetailList.map {
            urls.add(it.imageUrl)
        }
        // Images are added only after all of them have been downloaded
        GlideUtils.downloadImageList(
            activity,
            urls
        ) {
            addImagesData(activity, floatingWindowDetailList)
        }
    }

    private fun addImagesData(activity: Activity, floatingWindowDetailList: List<FloatingWindowDetail>){
        // The download callback can arrive after the activity has begun closing, so no views are
        // built then.
        if(activity.isFinishing || activity.isDestroyed){
            return
        }

        if(visibility != View.VISIBLE){
            visibility = View.VISIBLE
        }

        // Clearing first makes each call replace the row rather than append to it, so repeated
        // calls don't stack icons.
        removeAllViews()

        floatingWindowDetailList.map { detail ->
            if(detail.imageUrl.isEmpty()){
                return@map
            }

            val imageView = ImageView(context)
            // With 8dp padding on every side of the 40dp square, the visible image area is 24dp by
            // 24dp.
            val imageSize = dp2px(40f)
            val imagePadding = dp2px(8f)
            val layoutParams = LayoutParams(imageSize, imageSize)
            imageView.layoutParams = layoutParams
            imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context)
                .load(detail.imageUrl)
                .into(imageView)

            // Each listener captures its own detail, so every icon opens its own jump address.
            imageView.setOnFastClickListener {
                AnniversaryManager.getInstance().skipToWebBrowser(activity, detail.jumpAddress)
            }
            addView(imageView)
        }
    }
}
