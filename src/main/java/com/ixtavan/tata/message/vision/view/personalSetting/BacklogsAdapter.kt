/*
 * Shows a list of Backlog entries in a RecyclerView, one message_backlogs_item row each, with an
 * icon, a title and a coloured count text. setData fills the adapter's own list and triggers a
 * full refresh. onBindViewHolder then reads that list by position.
 */
package com.ixtavan.tata.message.vision.view.personalSetting

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.model.Backlog
import com.bumptech.glide.Glide

class BacklogsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val backlogs = ArrayList<Backlog>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.message_backlogs_item, parent, false)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Guards against a position outside the held list. In that case the holder keeps whatever
        // it showed before.
        if (position >= backlogs.size) {
            return
        }
        val viewHolder = holder as ItemViewHolder
        val settingInfo = backlogs[position]
        Glide.with(holder.itemView).load(settingInfo.icon).apply(GlideUtils.getImageLoadErrorRequestOptions())
            .into(viewHolder.icon)
        viewHolder.name.text = settingInfo.title
        viewHolder.number.text = settingInfo.conTitle.toString()
        // A null color falls back to the default. A non-null string that Color.parseColor cannot
        // read throws IllegalArgumentException during binding.
        viewHolder.number.setTextColor(Color.parseColor(settingInfo.color ?: "#0090FF"))
    }

    override fun getItemCount(): Int {
        return backlogs.size
    }

    /**
     * Appends to the items already held rather than replacing them, so two calls with three items
     * each give six rows. notifyDataSetChanged then redraws every row.
     */
    fun setData(backlogs: ArrayList<Backlog>) {
        this.backlogs.addAll(backlogs)
        notifyDataSetChanged()
    }

    /**
     * Caches the three child views once per row, so each bind reuses them instead of searching the
     * layout again.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val icon: ImageView = v.findViewById(R.id.icon)
        val name: TextView = v.findViewById(R.id.name)
        val number: TextView = v.findViewById(R.id.number)
    }
}
