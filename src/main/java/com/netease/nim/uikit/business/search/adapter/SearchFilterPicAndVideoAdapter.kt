/*
 * Shows in-session picture and video search results as rows, each holding its own 4-column grid
 * filled by a PicAndVideoGroupAdapter. Each row's nested adapter is given the whole data list
 * together with the row's position and the fragment. The group adapter therefore works out its own
 * row from the shared list.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.search.data.PicAndVideoItem
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment
import com.netease.nim.uikit.business.session.emoji.GridSpaceItemDecoration

/**
 * 过滤搜图片/视频
 */
class SearchFilterPicAndVideoAdapter constructor(
    var context: Context,
    var data: MutableList<PicAndVideoItem>,
    val fragment: SearchInSessionPicAndVideoFragment,
) : RecyclerView.Adapter<SearchFilterPicAndVideoAdapter.PicAndVideoViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PicAndVideoViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.message_search_in_session_item_pic_and_video_group,
            parent,
            false
        )
        return PicAndVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: SearchFilterPicAndVideoAdapter.PicAndVideoViewHolder,
        position: Int,
    ) {
        holder.refresh(position)
    }

    inner class PicAndVideoViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private var groupContainerRv: RecyclerView = view.findViewById(R.id.rl_group_container)
        /**
         * Each bind replaces the nested grid's layout manager and adapter, so a recycled holder
         * shows only the new row's items.
         */
        fun refresh(position: Int) {
            val gridLayoutManager = GridLayoutManager(view.context, 4)
            gridLayoutManager.orientation = RecyclerView.VERTICAL
            groupContainerRv.layoutManager = gridLayoutManager
            groupContainerRv.adapter =
                PicAndVideoGroupAdapter(view.context, data, position, fragment)

            // Rebinding a recycled holder must not stack another spacing decoration
            if (groupContainerRv.itemDecorationCount == 0) {
                // The spacing decoration uses white as the gap color and 2dp as the gap size, both
                // read from the adapter's context.
                val color = ContextCompat.getColor(context, R.color.white)
                val margin = context.resources.getDimension(R.dimen.dp_2)
                groupContainerRv.addItemDecoration(GridSpaceItemDecoration(color, margin))
            }
        }
    }
}
