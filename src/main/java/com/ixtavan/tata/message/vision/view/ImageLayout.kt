/*
 * Shows a message's images either as one size-fitted thumbnail or as a grid of equal squares,
 * three per row, placed by margins inside a frame. setImages reuses child ImageViews as a pool,
 * adding or hiding them to match the image count. It also keeps the message list so that a tap can
 * open the full-screen viewer. The viewer receives every image from every AI-response message in
 * the stored list and opens at the tapped image.
 */
package com.ixtavan.tata.message.vision.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.dp2px
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.extension.AIResponseAttachment
import com.netease.nim.demo.session.extension.Image
import com.netease.nim.uikit.business.search.data.WatchPictureData
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nimlib.sdk.msg.model.IMMessage

class ImageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * 暂存的消息列表，主要是用于查看大图
     */
    var messageList: List<IMMessage> = arrayListOf()

    /**
     *  设置图片列表
     */
    fun setImages(imageList: List<Image>, messageList: List<IMMessage>) {
        if (imageList.isEmpty()) {
            visibility = GONE
            return
        } else {
            this.messageList = messageList
            visibility = VISIBLE
        }
        // Missing children are added with the frame's default layout params, and surplus ones are
        // hidden; loadImage makes each child in use visible again.
        val chazhi: Int = imageList.size - childCount
        if (chazhi > 0) { //还不够
            for (i in 0 until chazhi) { //需要补的数量
                addView(ImageView(context))
            }
        } else if (chazhi < 0) { //多了
            for (i in childCount - 1 downTo childCount + chazhi) { //超出最多
                getChildAt(i).visibility = GONE
            }
        }
        if (imageList.size == 1) { //显示单图
            setSingleImage(imageList[0], getChildAt(0) as ImageView)
        } else {
            setMultiImages(imageList)
        }
    }

    private fun setMultiImages(imageList: List<Image>) {
        // The cell side leaves room for 56dp on each side and four 8dp gaps. For example, a screen
        // 1080px wide at density 3 gives (1080 - 336 - 72 - 48) / 3 = 208px.
        val maxImageSize: Int = (ScreenUtil.screenWidth - dp2px(56f) * 2 - dp2px(8f) * 3 - dp2px(8f) * 2) / 3
        val space = dp2px(8f)
        for (i in imageList.indices) {
            val imageView = getChildAt(i) as ImageView
            val params: MarginLayoutParams = imageView.layoutParams as MarginLayoutParams
            params.width = maxImageSize
            params.height = maxImageSize
            // 设置布局位置
            params.marginStart = (i % 3) * (maxImageSize + space)
            params.topMargin = (i / 3) * (maxImageSize + space)
            loadImage(imageList[i], imageView)
        }
    }

    private fun setSingleImage(
        image: Image,
        imageView: ImageView
    ) {
        val screenMin = ScreenUtil.screenMin
        // These sizes are in dp: a screen whose shorter side is 360dp gives a 198dp maximum and a
        // 46.8dp minimum. A missing or non-numeric width or height falls back to the maximum.
        val imageViewMaxSize = ScreenUtil.px2dip(screenMin) * 0.55f
        val minSize = ScreenUtil.px2dip(screenMin) * 0.13f
        var width: Float = image.width.toFloatOrNull() ?: imageViewMaxSize
        var height: Float = image.height.toFloatOrNull() ?: imageViewMaxSize
        val thumbnailDisplaySize: ImageUtil.ImageSize = ImageUtil.getThumbnailDisplaySize(
            width, height,
            imageViewMaxSize, minSize
        )
        val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
        // The computed display size is treated as dp and converted to pixels for the layout
        // params.
        layoutParams.width = dp2px(thumbnailDisplaySize.width.toFloat())
        layoutParams.height = dp2px(thumbnailDisplaySize.height.toFloat())
        loadImage(image, imageView)
    }

    private fun loadImage(image: Image, imageView: ImageView) {
        imageView.visibility = VISIBLE
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context).let {
            // Images whose ext contains gif are decoded as animated GIFs; all others are decoded
            // as bitmaps.
            if (image.ext.contains("gif")) {
                it.asGif()
            } else {
                it.asBitmap()
            }
        }.load(image.url)
            .apply(GlideUtils.getImageLoadErrorRequestOptions())
            .into(imageView)
        imageView.setOnClickListener {
            startWatchPicActivity(image.url)
        }
    }

    private fun startWatchPicActivity(url: String) {
        val picDataSource: ArrayList<WatchPictureData> = getPicDataSource(messageList)
        var initPos = 0
        // The viewer opens at the first entry whose originUrl equals the tapped URL, or at the
        // first image when none matches.
        for (i in picDataSource.indices) {
            if (picDataSource[i].originUrl == url) {
                initPos = i
                break
            }
        }
        WatchSearchInSessionPictureActivity.start(context, picDataSource, initPos)
    }

    private fun getPicDataSource(param: List<IMMessage>): ArrayList<WatchPictureData> {
        val retList: ArrayList<WatchPictureData> = arrayListOf()
        val aiMsgs: List<IMMessage> = param.filter { MessageHelper.isAIResponseMessage(it) }
        val imgList: ArrayList<Image> = arrayListOf()
        // Images are collected in message order and then in each message's own image order, so the
        // viewer can page beyond this bubble's images; dots are stripped from ext before it is
        // passed on.
        aiMsgs.forEach { imgList.addAll((it.attachment as AIResponseAttachment).aiResponse.content.image) }
        imgList.forEach {
            val watchData = WatchPictureData(
                it.url, 0, "", it.ext.replace(".", ""), "", 0, "", 0
            )
            watchData.thumbUrlEnable = false
            retList.add(watchData)
        }
        return retList
    }

}
