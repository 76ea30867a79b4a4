/*
 * Shows ShareItem entries in a RecyclerView, one inflated share_top_sheet_item row each, with the
 * label set as text and the image loaded through Glide. Items are appended with addData and read
 * back through data. A tap on a row is passed to the registered OnItemClickListener together with
 * the image view and the position from that bind.
 */
package com.ixtavan.tata.common.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.bumptech.glide.Glide

class ShareTopAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs every adapter callback. Only addData adds to it, and nothing here removes entries.
     */
    private val shareList: ArrayList<ShareItem> = ArrayList()
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.share_top_sheet_item, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips binding when the position is past the end of the list, which leaves the holder's
        // earlier content in place.
        if (position >= shareList.size) return
        val item = shareList[position]
        (holder as ItemViewHolder).shareTopText.text = item.text

        Glide.with(holder.shareTopImage)
            .load(item.image)
            .into(holder.shareTopImage)

        // The lambda captures the position from this bind. onItemClick is skipped while no
        // listener is set.
        holder.itemView.setOnFastClickListener {
            onItemClickListener?.onItemClick(holder.shareTopImage, position)
        }
    }

    override fun getItemCount(): Int {
        return shareList.size
    }

    fun addData(shareList: List<ShareItem>) {
        this.shareList.addAll(shareList)
        // Appends the items, then notifies a change over the whole new size. For example, 4
        // existing items plus 3 added notifies positions 0 to 6.
        notifyItemRangeChanged(0, this.shareList.size)
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    val data: ArrayList<ShareItem> get() {
        return shareList
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val shareTopImage: ImageView = v.findViewById(R.id.shareTopImage)
        val shareTopText: TextView = v.findViewById(R.id.shareTopText)
    }
}
