/*
 * Shows one group of favourited pictures and videos as a grid of square thumbnails and opens a
 * viewer when a tile is tapped. The adapter is tied to a single entry of the shared data list
 * through groupPosition. The view holder's refresh sizes each tile, chooses a video, gif or plain
 * picture look from the file extension, and loads a thumbnail with Glide. A tap on a video parses
 * the item's stored JSON into an IMMessage and starts the video player. A tap on a picture gathers
 * every non-video item across all groups and starts the picture viewer at the tapped item's place
 * in that list.
 */
package com.ixtavan.tata.message.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.data.vo.CollectionIMMessage
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.ChattingMedia
import com.ixtavan.tata.message.data.vo.NimMsgData
import com.ixtavan.tata.message.data.vo.PicAndVideoItem
import com.ixtavan.tata.message.fragment.SearchInCollectionPicAndVideoFragment
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.netease.nim.uikit.business.search.data.WatchPictureData
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity
import com.netease.nim.uikit.business.session.activity.WatchVideoActivity
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import java.util.Locale

/**
 * 收藏图片和视频的 item
 */
class SearchInCollectionPicAndVideoGroupAdapter constructor(
    var context: Context,
    var data: List<PicAndVideoItem>,
    var groupPosition: Int,
    val fragment: SearchInCollectionPicAndVideoFragment
) :
    RecyclerView.Adapter<SearchInCollectionPicAndVideoGroupAdapter.PicAndVideoGroupViewHolder>() {

    companion object {
        private const val TAG = "SearchInCollectionPicAndVideoGroupAdapter"
        /**
         * Items whose messageType equals this value are treated as videos on click, and are left
         * out of the picture viewer's list.
         */
        private const val MESSAGE_TYPE_VIDEO = 3
    }

    /**
     * Side length of each square tile, a quarter of the display width; for example, a 1080 px wide
     * screen gives 270 px tiles, so four fit per row.
     */
    private val borderWidth = ScreenUtil.getDisplayWidth() / 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicAndVideoGroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_search_in_session_item_pic_and_video, parent, false)
        return PicAndVideoGroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The adapter only shows the imageInfo list of the group at groupPosition, even though
        // data holds every group.
        return data[groupPosition].imageInfo.size
    }

    override fun onBindViewHolder(holder: PicAndVideoGroupViewHolder, position: Int) {
        holder.refresh(position)
    }

    inner class PicAndVideoGroupViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        private val container = view.findViewById<FrameLayout>(R.id.root_view)
        private val imageIv = view.findViewById<ImageView>(R.id.iv_image)
        private val videoTipLl = view.findViewById<LinearLayout>(R.id.ll_video_tip)
        private val gifTv = view.findViewById<TextView>(R.id.tv_gif)
        private val durationTv = view.findViewById<TextView>(R.id.tv_duration)

        fun refresh(position: Int) {
            // The layout params are assigned back rather than only changed in place, so the view
            // is asked to lay itself out again at the new size.
            container.layoutParams = container.layoutParams.also {
                it.width = borderWidth
                it.height = borderWidth
            }

            val item = data[groupPosition].imageInfo[position]
            // A null extension gives null here and falls to the else branch, so it shows as a
            // plain picture.
            when (item.extension?.lowercase(Locale.getDefault())) {
                "mp4" -> {
                    videoTipLl.visibility = View.VISIBLE
                    gifTv.visibility = View.GONE
                    // Builds an attachment only to read its thumbUrl, so a video's thumbnail
                    // address comes from the attachment rather than from getThumbUrlByOriginUrl.
                    val attachment = VideoAttachment().also {
                        it.url = item.fileUrl
                    }
                    var thumbUrl = attachment.thumbUrl
                    durationTv.text = TimeUtil.getVideoDuration(item.duration.toLong())
                    // When the thumbnail is already on the device, Glide loads it from the local
                    // read path instead of the remote address.
                    if (MessageHelper.isThumbPicDownLoaded(thumbUrl)) {
                        thumbUrl = MessageHelper.getThumbPicReadPath(thumbUrl)
                    }
                    Glide.with(context).asBitmap().load(thumbUrl)
                        .apply(GlideUtils.getImageLoadErrorRequestOptions()).into(imageIv)
                }

                "gif" -> {
                    videoTipLl.visibility = View.GONE
                    gifTv.visibility = View.VISIBLE
                    var thumbUrl = MessageHelper.getThumbUrlByOriginUrl(item.fileUrl)
                    if (MessageHelper.isThumbPicDownLoaded(thumbUrl)) {
                        thumbUrl = MessageHelper.getThumbPicReadPath(thumbUrl)
                    }
                    Glide.with(context).asBitmap().load(thumbUrl)
                        .apply(GlideUtils.getImageLoadErrorRequestOptions()).into(imageIv)
                }

                else -> {
                    videoTipLl.visibility = View.GONE
                    gifTv.visibility = View.GONE
                    var thumbUrl = MessageHelper.getThumbUrlByOriginUrl(item.fileUrl)
                    if (MessageHelper.isThumbPicDownLoaded(thumbUrl)) {
                        thumbUrl = MessageHelper.getThumbPicReadPath(thumbUrl)
                    }
                    Glide.with(context).asBitmap().load(thumbUrl)
                        .apply(GlideUtils.getImageLoadErrorRequestOptions()).into(imageIv)
                }
            }
            // The listener is set again on every bind because holders are recycled, and it must
            // capture the item now shown.
            setClickListener(item)
        }

        private fun setClickListener(item: ChattingMedia) {
            view.setOnClickListener {
                Tracker.onClick(it)
                // The click branch is chosen by messageType, while the tile's look was chosen by
                // extension, so the two decisions are made separately.
                if (item.messageType == MESSAGE_TYPE_VIDEO) {
                    convertNimMsg(item)?.let { message ->
                        WatchVideoActivity.start(context, message)
                    }
                } else {
                    // The picture list spans all groups, not just this one, so the viewer can page
                    // across them. For example, with group 0 as [picture, video, picture] and
                    // group 1 as [picture], tapping group 1's picture gives index 2.
                    val pictureDataSource = getPictureDataSource()
                    val data = convert(pictureDataSource)
                    val index = pictureDataSource.indexOf(item)
                    WatchSearchInSessionPictureActivity.start(
                        context,
                        data as ArrayList<WatchPictureData>,
                        index
                    )
                }
            }
        }

        private fun getPictureDataSource(): List<ChattingMedia> {
            val imagesAll = mutableListOf<ChattingMedia>()
            for (month in data) {
                for (pic in month.imageInfo) {
                    // Videos are skipped so that indices in this list match the pages the picture
                    // viewer shows.
                    if (pic.messageType != MESSAGE_TYPE_VIDEO) {
                        imagesAll.add(pic)
                    }
                }
            }
            return imagesAll
        }

        /**
         * Maps each item one to one and keeps the order, so the index from getPictureDataSource
         * still points at the same item. A missing file name becomes empty and a missing extension
         * becomes "jpg"; the remaining fields are fixed constants.
         */
        private fun convert(imagesAll: List<ChattingMedia>): List<WatchPictureData> {
            val list = mutableListOf<WatchPictureData>()
            for (i in imagesAll.indices) {
                list.add(
                    WatchPictureData(
                        imagesAll[i].fileUrl,
                        imagesAll[i].fileSize,
                        imagesAll[i].fileName ?: "",
                        imagesAll[i].extension ?: "jpg",
                        "",
                        0L,
                        "",
                        -1
                    )
                )
            }
            return list
        }

    }

    /**
     * 将收藏的 item 转换为 IMMessage
     */
    private fun convertNimMsg(item: ChattingMedia): IMMessage? {
        // The item's content holds a JSON form of the stored message. A syntax error is logged and
        // leaves message null, so the method returns null and the tap does nothing.
        var message: CollectionIMMessage? = null
        try {
            message = Gson().fromJson(item.content, CollectionIMMessage::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Blog.e(TAG, "CollectionIMMessage parse failed ${e.message}")
        }
        val messageContent = message ?: return null
        val nimMsgData = NimMsgData().also {
            // Only the scene "p2p" maps to a one-to-one session; any other value, including null,
            // maps to a team session.
            it.sessionTypeEnum = if (messageContent.scene == "p2p") {
                SessionTypeEnum.P2P.value
            } else {
                SessionTypeEnum.Team.value
            }
            it.toAccount = messageContent.sessionId
            it.fromAccount = messageContent.from
            it.time = messageContent.time
            it.type = if (item.messageType <= 100) item.messageType else 100 // 类型值大于 100 时统一为 100
            it.body = messageContent.text
            it.attach = messageContent.messageContent
            it.msgid_client = messageContent.idClient
            it.msgid_server = messageContent.idServer
            it.ext = messageContent.customSafe
        }
        // The fields are serialised to JSON so that MessageBuilder.createFromJson can rebuild a
        // full IMMessage for the video player.
        val jsonStrForCreatingMessage = Gson().toJson(nimMsgData)
        Blog.d(
            TAG,
            "messageContent jsonStrForCreatingMessage:${jsonStrForCreatingMessage}"
        )
        return MessageBuilder.createFromJson(jsonStrForCreatingMessage)
    }

}
