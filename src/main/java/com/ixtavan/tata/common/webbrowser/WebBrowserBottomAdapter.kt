/*
 * Adapter that shows bottom-bar entries in a RecyclerView, each as a name and an icon loaded
 * through Glide. Entries arrive through addData, which appends them to the held list and redraws
 * every row. A click on a row is first logged with the tracker and then passed, with the row's
 * position, to the listener set through setOnItemClickListener.
 */
package com.ixtavan.tata.common.webbrowser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.R
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker

class WebBrowserBottomAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; while it is unset, clicks are only tracked.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private var webBrowserBottomItemList = ArrayList<WebBrowserBottomItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.common_web_browser_bottom_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end of the list leaves the row unbound instead of throwing.
        if (position >= webBrowserBottomItemList.size) {
            return
        }
        val item = webBrowserBottomItemList[position]
        val viewHolder = holder as ViewHolder
        Glide.with(viewHolder.bottomItemIcon.context).load(item.itemIcon).into(viewHolder.bottomItemIcon)
        viewHolder.bottomItemIconDescription.text = item.itemName
        holder.itemView.setOnClickListener {
            Tracker.onClick(it)
            // position is captured at bind time. It stays accurate because the list only grows and
            // every row is rebound after each change.
            onItemClickListener?.onItemClick(holder.itemView, position)
        }
    }

    override fun getItemCount(): Int {
        return webBrowserBottomItemList.size
    }

    /**
     * Appends rather than replaces, so calling this twice with the same list shows each entry
     * twice.
     */
    fun addData(webBrowserBottomItemList: List<WebBrowserBottomItem>) {
        this.webBrowserBottomItemList.addAll(webBrowserBottomItemList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The !! makes holder creation fail at once if the item layout lacks either id.
         */
        val bottomItemIcon: ImageView = v.findViewById<ImageView>(R.id.bottomItemIcon)!!
        val bottomItemIconDescription: TextView = v.findViewById<TextView>(R.id.bottomItemIconDescription)!!
    }
}
