/*
 * Shows a list of TextAvatar colour swatches in a RecyclerView, each row an image of the colour
 * plus a second image shown only when that entry is selected. setData replaces the adapter's own
 * list and triggers a rebind. Clicks are tracked and then passed by position to the listener set
 * through setOnItemClickListener.
 */
package com.netease.nim.uikit.business.team.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker

import android.view.View

class TextAvatarSelectColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  /**
   * Owned by the adapter and changed only by setData, so callers cannot alter rows without going
   * through it.
   */
  private val textAvatarList = ArrayList<TextAvatar>()
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.text_avatar_select_color_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the list leaves the holder as it was, with no image or click handler
        // set.
        if (position >= textAvatarList.size) {
            return
        }
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        val itemVH = holder as ItemViewHolder
        val textAvatar = textAvatarList[position]
        Blog.d("textAvatar", "textAvatar:" + textAvatar)
        // color is used as a drawable resource id, not as a colour value.
        itemVH.textAvatarColor.setImageResource(textAvatar.color)
        itemVH.textAvatarSelected.visibility = if (textAvatar.selected) View.VISIBLE else View.GONE
        // The handler keeps the position this holder was bound with; with no listener set, the
        // click is only tracked.
        holder.itemView.setOnClickListener {
            Tracker.onClick(it)
            onItemClickListener?.onItemClick(it, position)
        }
    }

    override fun getItemCount(): Int {
        return textAvatarList.size
    }

    fun setData(textAvatarList: List<TextAvatar>) {
        // The elements are copied into the adapter's list, so later changes to the caller's list
        // do not show up here.
        this.textAvatarList.clear()
        this.textAvatarList.addAll(textAvatarList)
        notifyItemRangeChanged(0, this.textAvatarList.size)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textAvatarColor: ImageView = v.findViewById(R.id.textAvatarColor)
        val textAvatarSelected: ImageView = v.findViewById(R.id.textAvatarSelected)
    }
}
