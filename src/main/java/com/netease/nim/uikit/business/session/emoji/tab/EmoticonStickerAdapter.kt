/*
 * Shows one pack's stickers as square cells. On a tap, it copies the sticker's fields into a
 * CollectionEmoticonItem and posts it in an UpdateCollectionEvent on the default EventBus, the
 * same event the collection adapter posts. setData replaces the whole list and redraws every row.
 * Glide is tied to the cell view rather than an activity.
 */
package com.netease.nim.uikit.business.session.emoji.tab

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonTuTuDetail
import com.netease.nim.uikit.business.session.emoji.event.UpdateCollectionEvent
import org.greenrobot.eventbus.EventBus

/**
 * 表情包里的贴图：figure 为格子边长（px），点一张贴图把它当作表情发出 UpdateCollectionEvent。
 */
class EmoticonStickerAdapter(private val figure: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = ArrayList<EmoticonTuTuDetail>()

    fun setData(list: List<EmoticonTuTuDetail>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(figure, figure)
        // FIT_CENTER keeps the whole sticker inside the square, whereas the collection grid crops
        // to fill.
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sticker = data[position]
        val image = holder.itemView as ImageView
        Glide.with(image).load(sticker.url).apply(GlideUtils.getCommonRequestOptions()).into(image)
        image.setOnClickListener {
            val item = CollectionEmoticonItem()
            // The id is stored in its string form, and the other fields are copied unchanged.
            item.id = sticker.id.toString()
            item.url = sticker.url
            item.originalUrl = sticker.originalUrl
            item.originalUrlMd5 = sticker.originalUrlMd5
            item.extension = sticker.extension
            item.width = sticker.width
            item.height = sticker.height
            item.emoticonName = sticker.emoticonName
            EventBus.getDefault().post(UpdateCollectionEvent(item))
        }
    }

    override fun getItemCount(): Int = data.size
}
