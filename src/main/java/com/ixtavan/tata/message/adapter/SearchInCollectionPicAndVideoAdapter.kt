/*
 * Shows search results as rows, each holding a nested 4-column grid. Row count equals the size of
 * data. Each row's position, together with the whole list and the fragment, goes to
 * SearchInCollectionPicAndVideoGroupAdapter, which decides what that row's grid shows. Every bind
 * rebuilds the inner layout manager, adapter and spacing decoration.
 */
package com.ixtavan.tata.message.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.PicAndVideoItem
import com.ixtavan.tata.message.fragment.SearchInCollectionPicAndVideoFragment
import com.netease.nim.uikit.business.session.emoji.GridSpaceItemDecoration

/**
 * The fragment is not used here directly; it is only passed through to each inner adapter.
 */
class SearchInCollectionPicAndVideoAdapter(var context: Context, var data: List<PicAndVideoItem>, val fragment: SearchInCollectionPicAndVideoFragment) : RecyclerView.Adapter<SearchInCollectionPicAndVideoAdapter.PicAndVideoViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicAndVideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.message_search_in_collection_item_pic_and_video_group, parent, false)
        return PicAndVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: PicAndVideoViewHolder, position: Int) {
        // Binding passes only the position; the holder reads the outer data list itself.
        holder.refresh(position)
    }


    inner class PicAndVideoViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private val groupContainerRv = view.findViewById<RecyclerView>(R.id.rl_group_container)
        fun refresh(position: Int) {
            val spanCount = 4
            // A fresh vertical grid with 4 spans on every bind; an inner list of 9 items would lay
            // out as rows of 4, 4 and 1.
            val layoutManager = GridLayoutManager(view.context, spanCount)
            layoutManager.orientation = GridLayoutManager.VERTICAL
            groupContainerRv.layoutManager = layoutManager
            // The inner adapter receives the full list plus this row's position rather than a
            // single item.
            val groupAdapter = SearchInCollectionPicAndVideoGroupAdapter(view.context, data, position, fragment)
            groupContainerRv.adapter = groupAdapter
            val lineColor = ContextCompat.getColor(context, R.color.white)
            val dimen = context.resources.getDimension(R.dimen.dp_2)
            val gridSpaceItemDecoration = GridSpaceItemDecoration(
                lineColor,
                dimen.toFloat())
            // Holders are recycled, so decorations from earlier binds are cleared first; without
            // this each rebind would stack another spacing decoration and widen the gaps.
            while (groupContainerRv.itemDecorationCount > 0) {
                groupContainerRv.removeItemDecorationAt(0)
            }
            groupContainerRv.addItemDecoration(gridSpaceItemDecoration)
        }


    }

}
