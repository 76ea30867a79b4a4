/*
 * Shows emoticon images in a RecyclerView, with each cell forced to 32dp square and loaded through
 * Glide using shared error options. setData hands a list to an AsyncListDiffer, which diffs it
 * against the current list off the main thread and sends change notifications to this adapter.
 * Item count and binding both read the differ's currentList. A click reports the holder's live
 * adapter position to the registered listener, if there is one.
 */
package com.ixtavan.tata.common.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.bumptech.glide.Glide

class EmotionEmojiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private var onItemClickListener: OnItemClickListener? = null

  /**
   * Items match when their drawables are equal. A null drawable never counts as having the same
   * contents, so such items are always rebound.
   */
  private val itemCallback = object : DiffUtil.ItemCallback<EmoticonEmoji>() {
    override fun areItemsTheSame(oldItem: EmoticonEmoji, newItem: EmoticonEmoji): Boolean {
      return oldItem.drawable == newItem.drawable
    }

    override fun areContentsTheSame(oldItem: EmoticonEmoji, newItem: EmoticonEmoji): Boolean {
      return oldItem.drawable?.equals(newItem.drawable) ?: false
    }
  }

  private val mDiffer: AsyncListDiffer<EmoticonEmoji> = AsyncListDiffer<EmoticonEmoji>(this, itemCallback)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return ItemViewHolder(
      LayoutInflater.from(parent.context)
        .inflate(R.layout.nim_emoticon_emoji_item, parent, false)
    )
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (position >= itemCount) return
    val viewHolder = holder as ItemViewHolder
    // Overrides any size from the inflated layout, so every cell is 32dp by 32dp.
    viewHolder.itemView.layoutParams = viewHolder.itemView.layoutParams.apply {
      width = dp2px(32f)
      height = dp2px(32f)
    }

    val emoticonEmoji = mDiffer.currentList[position]
    Glide.with(holder.itemView)
      .load(emoticonEmoji.drawable ?: "")
      .apply(GlideUtils.getImageLoadErrorRequestOptions())
      .into(viewHolder.emoticonEmojiImg)

    // Reports the holder's current adapter position at click time.
    viewHolder.itemView.setOnClickListener {
      val currentPosition = viewHolder.adapterPosition
      if (currentPosition != RecyclerView.NO_POSITION) {
        onItemClickListener?.onItemClick(viewHolder.itemView, currentPosition)
      }
    }
  }

  override fun getItemCount(): Int {
    return mDiffer.currentList.size
  }

  /**
   * The differ ignores a list instance that is submitted again, so changing a list in place and
   * passing it again shows nothing new.
   */
  fun setData(emoticonEmojiList: ArrayList<EmoticonEmoji>) {
    mDiffer.submitList(emoticonEmojiList)
  }

  fun setOnItemClickListener(listener: OnItemClickListener) {
    onItemClickListener = listener
  }

  inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val emoticonEmojiImg: ImageView = v.findViewById(R.id.emoticonEmojiImg)
  }
}
