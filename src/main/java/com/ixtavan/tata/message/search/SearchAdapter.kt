/*
 * Shows search results in a RecyclerView as two row kinds: a contact row with a name and avatar,
 * and a message row that also shows a time and content. setData replaces the whole list and
 * redraws it. getItemViewType picks the kind by whether content is empty, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder back using the same test.
 * Row clicks go to the Tracker first and then to the one listener set through
 * setOnItemClickListener.
 */
package com.ixtavan.tata.message.search

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker

class SearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this list. setData copies elements into it, so later changes to the
     * caller's list do not appear until setData is called again.
     */
    private val mDataList = mutableListOf<SearchResultData>()
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setData(list: List<SearchResultData>) {
        mDataList.clear()
        mDataList.addAll(list)
        // This refreshes the whole list without item-level diffing, so every visible row is
        // rebound.
        notifyDataSetChanged()
    }

    enum class SearchHolderType {
        CONTACT,
        MESSAGE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type ids are the enum ordinals, so CONTACT is 0 and MESSAGE is 1. Any other value falls
        // into the message branch.
        if (viewType == SearchHolderType.CONTACT.ordinal) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.search_item_contact_layout, parent, false)
            return SearchContactHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.search_item_msg_layout, parent, false)
            return SearchMessageHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // 内容为空的是联系人结果，否则是消息结果
        return if (mDataList[position].content.isEmpty()) {
            SearchHolderType.CONTACT.ordinal
        } else {
            SearchHolderType.MESSAGE.ordinal
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDataList[position]
        // This uses the same content test as getItemViewType, so the cast matches the holder that
        // was created for this type.
        if (getItemViewType(position) == SearchHolderType.CONTACT.ordinal) {
            (holder as SearchContactHolder).onBindView(data)
        } else {
            (holder as SearchMessageHolder).onBindView(data)
        }
    }

    inner class SearchMessageHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val nameTv: TextView = view.findViewById(R.id.name_tv)
        private val timeTv: TextView = view.findViewById(R.id.time_tv)
        private val avatarIv: ImageView = view.findViewById(R.id.avatar_iv)
        private val contentTv: TextView = view.findViewById(R.id.content_tv)

        @SuppressLint("SetTextI18n")
        fun onBindView(item: SearchResultData) {
            // The name is parsed as HTML, so any markup in it is rendered as styled text instead
            // of shown literally.
            nameTv.text = Html.fromHtml(item.name)
            timeTv.text = TimeUtil.getTimeShowString(item.time)
            contentTv.text = Html.fromHtml(item.content)
            // The image loads with the application context, so the request is not tied to the
            // hosting screen's lifecycle.
            Glide.with(AppConfig.getApplication()).load(item.avatar)
                .apply(GlideUtils.getCommonRequestOptions()).into(avatarIv)

            // The listener is set on every bind and replaces the previous one, so a recycled row
            // reports the item it currently shows.
            view.setOnClickListener {
                Tracker.onClick(it)
                onItemClickListener?.onClick(item)
            }
        }
    }


    inner class SearchContactHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val nameTv: TextView = view.findViewById(R.id.name_tv)
        private val avatarIv: ImageView = view.findViewById(R.id.avatar_iv)

        @SuppressLint("SetTextI18n")
        fun onBindView(item: SearchResultData) {
            nameTv.text = Html.fromHtml(item.name)
            Glide.with(AppConfig.getApplication()).load(item.avatar)
                .apply(GlideUtils.getCommonRequestOptions()).into(avatarIv)

            view.setOnClickListener {
                Tracker.onClick(it)
                onItemClickListener?.onClick(item)
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(item: SearchResultData)
    }
}
