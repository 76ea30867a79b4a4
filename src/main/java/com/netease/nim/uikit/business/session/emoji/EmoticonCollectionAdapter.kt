/*
 * Keeps its own copy of the rows. setData clears it, copies the given list and redraws every row,
 * so later changes to the caller's list only show after another setData call. Each row is a bare
 * ImageView created at figure by figure with centre crop and loaded by Glide tied to the activity.
 * Its click posts the item bound to it on the default EventBus.
 */
package com.netease.nim.uikit.business.session.emoji

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem
import com.netease.nim.uikit.business.session.emoji.event.UpdateCollectionEvent
import org.greenrobot.eventbus.EventBus

/**
 * 收藏的表情：figure 为格子边长（px），点一个表情发出 UpdateCollectionEvent。
 */
class EmoticonCollectionAdapter(private val figure: Int, private val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = ArrayList<CollectionEmoticonItem>()

    fun setData(list: List<CollectionEmoticonItem>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(figure, figure)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val image = holder.itemView as ImageView
        Glide.with(activity).load(item.url).apply(GlideUtils.getCommonRequestOptions()).into(image)
        // A recycled view gets a new listener on every bind, so a tap posts the item shown at that
        // moment, not one bound earlier.
        image.setOnClickListener { EventBus.getDefault().post(UpdateCollectionEvent(item)) }
    }

    override fun getItemCount(): Int = data.size
}
