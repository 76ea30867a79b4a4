/*
 * Holds the current member search results and shows each one as a FilterMemberListHolder row built
 * from the contact-choice layout. setData replaces the whole list and redraws every row. The add
 * and remove callbacks given to the constructor are passed into each holder, and refresh then
 * gives the holder its TeamMemberItem.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter.AddMemberCallback
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter.RemoveMemberCallback
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.search.view.FilterMemberListHolder

/**
 * 搜索结果的适配器
 */

class FilterMemberSearchAdapter(
    val teamId: String,
    val context: Context,
    val addMemberCallback: AddMemberCallback,
    val removeMemberCallback: RemoveMemberCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataSource = mutableListOf<TeamMemberItem>() //保存所有搜索结果


    //搜索结果用
    fun setData(list: List<TeamMemberItem>) {
        // Clearing before adding means the new list fully replaces the old one, and an empty list
        // leaves the adapter with no rows.
        dataSource.clear()
        dataSource.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own backing list, so a later setData changes the contents a caller is
     * holding.
     */
    fun getData(): List<TeamMemberItem> {
        return dataSource
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_team_choose_contact_item, parent,false)
        return FilterMemberListHolder(context, view, addMemberCallback, removeMemberCallback)
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterMemberListHolder).refresh(dataSource[position])
    }
}
