/*
 * Shows one group's picture and video thumbnails as square cells a quarter of the screen wide, and
 * opens a viewer on tap. The outer list data holds every group, and groupPosition selects the
 * group whose imageInfo supplies the rows. Each holder's refresh sizes the cell, picks the video
 * or GIF badge from the file extension, resolves a thumbnail path, loads it with Glide and then
 * sets a click listener. A tap on a video message opens the video viewer. Any other tap gathers
 * the non-video items from all groups, so the picture viewer can page across the whole session.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.business.search.data.ChattingMedia
import com.netease.nim.uikit.business.search.data.PicAndVideoItem
import com.netease.nim.uikit.business.search.data.WatchPictureData
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionVideoActivity
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import java.util.Locale

class PicAndVideoGroupAdapter constructor(
    var context: Context,
    var data: List<PicAndVideoItem>,
    var groupPosition: Int,
    val fragment: SearchInSessionPicAndVideoFragment
) : RecyclerView.Adapter<PicAndVideoGroupAdapter.PicAndVideoGroupViewHolder?>() {

    /**
     * Computed once when the adapter is built. On a 1080-pixel-wide display, each cell is 270 by
     * 270 pixels.
     */
    private val borderWidth = ScreenUtil.getDisplayWidth() / 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicAndVideoGroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_search_in_session_item_pic_and_video, parent, false)
        return PicAndVideoGroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Only the selected group's items are counted, even though data also holds the other
        // groups.
        return data[groupPosition].imageInfo.size
    }

    override fun onBindViewHolder(holder: PicAndVideoGroupViewHolder, position: Int) {
        holder.refresh(position)
    }

    inner class PicAndVideoGroupViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private val container: FrameLayout = view.findViewById(R.id.root_view)
        private val imageIv: ImageView = view.findViewById(R.id.iv_image)
        private val videoTipLl: LinearLayout = view.findViewById(R.id.ll_video_tip)
        private val gifTv: TextView = view.findViewById(R.id.tv_gif)
        private val durationTv: TextView = view.findViewById(R.id.tv_duration)

        fun refresh(position: Int) {

            //刷新
            val containerLayoutParam: ViewGroup.LayoutParams = container.layoutParams
            // Width and height are set to the same value so each cell is square, and they are
            // reapplied on every bind.
            containerLayoutParam.width = borderWidth
            containerLayoutParam.height = borderWidth
            container.layoutParams = containerLayoutParam
            val itemContent: ChattingMedia = data[groupPosition].imageInfo[position]
            // The extension is compared in lower case, so MP4 and mp4 both take the video branch.
            // A null extension falls through to the last branch.
            val extensionName: String? = itemContent.extension?.lowercase(Locale.getDefault())
            var thumbUrl: String = ""
            if (extensionName == "mp4") {
                //视频
                videoTipLl.visibility = View.VISIBLE
                gifTv.visibility = View.GONE
                // A temporary VideoAttachment holding only the file URL is used to get the video
                // thumbnail URL.
                val videoAttachment = VideoAttachment()
                videoAttachment.url = itemContent.fileUrl
                thumbUrl = videoAttachment.getThumbUrl()
                val imageDuration: Int = itemContent.duration
                val showDurationString: String =
                    TimeUtil.getVideoDuration(imageDuration.toLong())
                // The duration text is set only in this branch, so it appears only together with
                // the video badge.
                durationTv.text = showDurationString
            } else if (extensionName == "gif") {
                videoTipLl.visibility = View.GONE
                gifTv.visibility = View.VISIBLE

                //图片
                thumbUrl = MessageHelper.getThumbUrlByOriginUrl(itemContent.fileUrl)
            } else {
                videoTipLl.visibility = View.GONE
                gifTv.visibility = View.GONE
                thumbUrl = MessageHelper.getThumbUrlByOriginUrl(itemContent.fileUrl)
            }

            var loadPath: String = thumbUrl
            // If the thumbnail has already been downloaded, its local read path replaces the
            // remote URL. Otherwise Glide loads thumbUrl directly.
            var thumbPicDownLoaded: Boolean = MessageHelper.isThumbPicDownLoaded(thumbUrl)

            if (thumbPicDownLoaded) {
                loadPath = MessageHelper.getThumbPicReadPath(thumbUrl)
            }

            //全部用Glide
            Glide.with(context)
                .asBitmap()
                .load(loadPath)
                .apply(GlideUtils.getImageLoadErrorRequestOptions())
                .into(imageIv)


            // The listener is replaced on every bind, so a recycled view opens the item it
            // currently shows.
            setClickListener(itemContent)
        }

        private fun setClickListener(item: ChattingMedia) {
            view.setOnClickListener {
                Tracker.onClick(it)
                // The choice of viewer depends on messageType, not on the extension that refresh
                // uses to pick the badge.
                if (item.messageType == MsgTypeEnum.video.value) {
                    //视频
                    WatchSearchInSessionVideoActivity.start(
                        context, item,
                        fragment.sessionId,
                        fragment.sessionType
                    )
                } else {
                    val dataSource = getPictureDataSource()
                    val images: ArrayList<WatchPictureData> =
                        convert(dataSource) as ArrayList<WatchPictureData>
                    // indexOf finds the tapped item among the pictures from all groups using
                    // ChattingMedia equality, and that position becomes the viewer's starting
                    // page.
                    val index: Int = dataSource.indexOf(item)
                    WatchSearchInSessionPictureActivity.start(context, images, index)
                }

            }
        }


        /**
         * 获得大图查看的数据源
         * 图片
         *
         * @return 图片的数据源
         */
        private fun getPictureDataSource(): List<ChattingMedia> {
            val result = ArrayList<ChattingMedia>()


            // Inside the loop, data refers to each group and shadows the adapter's list. Groups
            // and their items are walked in order, so the result follows the order of the cells
            // across groups.
            for (data in data) {
                for (image in data.imageInfo) {
                    if (image.messageType == MsgTypeEnum.video.value) {
                        continue
                    }
                    result.add(image)
                }
            }


            return result
        }

        /**
         * 浏览大图时，转换数据
         *
         * @param imagesAll 要转换的数据
         * @return 转换后的数据
         */
        private fun convert(imagesAll: List<ChattingMedia>): List<WatchPictureData> {
            // Copies each item one to one, so indices stay aligned with the index found in
            // setClickListener. A null file name becomes an empty string and a null extension
            // becomes jpg.
            val images = java.util.ArrayList<WatchPictureData>()
            for (i in imagesAll.indices) {
                images.add(
                    WatchPictureData(
                        imagesAll[i].fileUrl,
                        imagesAll[i].fileSize,
                        imagesAll[i].fileName ?: "",
                        imagesAll[i].extension ?: "jpg",
                        imagesAll[i].idClient,
                        imagesAll[i].sessionTime,
                        fragment.sessionId,
                        fragment.sessionType
                    )
                )
            }

            return images
        }
    }
}
