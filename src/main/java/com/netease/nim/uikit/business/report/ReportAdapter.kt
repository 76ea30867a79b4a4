/*
 * Renders each string of the given list as one row with a label and a divider, and hides the
 * divider on the final row. A single click listener, set through setOnItemClickListener, is shared
 * by all rows and read at tap time, so it may be set before or after the rows are created.
 */
package com.netease.nim.uikit.business.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker

class ReportAdapter constructor(private val data: ArrayList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val messageReportContent: TextView = view.findViewById(R.id.messageReportContent)
        val viewLine: View = view.findViewById(R.id.viewLine)
    }

    /**
     * Stays null until setOnItemClickListener is called, so taps before then are only passed to
     * Tracker.
     */
    private var onItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_report_item, parent, false)
        val viewHolder = ViewHolder(view)
        // The click lambda is attached once per holder when it is created, not on each bind, so a
        // recycled holder keeps it.
        viewHolder.itemView.setOnClickListener {
            Tracker.onClick(it)
            if (null != onItemClickListener) {
                onItemClickListener!!.onItemClick(view, 0)
            }
        }

        return viewHolder
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = data[position]
        (holder as ViewHolder).messageReportContent.text = content
        // Both branches set the visibility because holders are recycled. With three items,
        // positions 0 and 1 show the line and position 2 hides it.
        if (position == itemCount - 1){
            holder.viewLine.visibility = View.GONE
        } else {
            holder.viewLine.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
