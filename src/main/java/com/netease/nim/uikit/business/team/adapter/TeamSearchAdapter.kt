/*
 * Shows search results for a team member screen and picks one view holder class for every row from
 * the delegate's listViewType, ignoring the per-row viewType. Each holder gets the same inflated
 * item layout, this adapter, the shared dataSource of TeamMemberItem and the team id. Some holders
 * also get the context, the event listener or the multi-@ callback. setData replaces the rows and
 * redraws the list, and onBindViewHolder casts each entry to Employee before calling the holder's
 * refresh. setEventListener must run before holders are created, because the listener is handed to
 * the holder constructors only at creation time.
 */
package com.netease.nim.uikit.business.team.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.common.search.SearchType
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener
import com.netease.nim.uikit.business.team.viewholder.TeamSearchAddManagerViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchAitViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchListViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchRemoveViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchSelectViewHolder

class TeamSearchAdapter(
    val teamId: String,
    val context: Context,
    val tAdapterDelegate: TeamMemberDelegate,
    val addMemberCallback: TeamMemberListAdapter.AddMemberCallback?,
    val removeMemberCallback: TeamMemberListAdapter.RemoveMemberCallback?,
    private val isMultiAitCallback: TeamMemberListAdapter.isMultiAitCallback?,
    private val dataSource: ArrayList<TeamMemberListAdapter.TeamMemberItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this list, and setData copies entries into it instead of keeping the
     * caller's list.
     */
    private var mList: ArrayList<SearchType> = ArrayList()
    /**
     * Stays null until setEventListener is called. Holders created before that keep a null
     * listener.
     */
    private var teamMemberHolderEventListener: TeamMemberHolderEventListener? = null

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This switch and the one in onBindViewHolder must pick the same class. listViewType
        // should therefore stay unchanged while holders exist, since binding casts to the class
        // chosen here.
        return when (tAdapterDelegate.listViewType) {
            TeamMemberDelegate.TYPE.LIST
            -> {
                TeamSearchListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.message_team_choose_contact_item, parent, false),
                    teamMemberHolderEventListener,
                    this,
                    dataSource,
                    teamId
                )
            }

            TeamMemberDelegate.TYPE.REMOVE_LIST
            -> {
                TeamSearchRemoveViewHolder(
                    context,
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.message_team_choose_contact_item, parent, false),
                    this,
                    dataSource,
                    teamId
                )
            }

            TeamMemberDelegate.TYPE.AIT_LIST
            -> {
                // Of all the holders, only the @-mention holder receives isMultiAitCallback.
                TeamSearchAitViewHolder(
                    context,
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.message_team_choose_contact_item, parent, false),
                    teamMemberHolderEventListener,
                    this,
                    isMultiAitCallback,
                    dataSource,
                    teamId
                )
            }
            TeamMemberDelegate.TYPE.SELECT
            -> {
                TeamSearchSelectViewHolder(
                    context,
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.message_team_choose_contact_item, parent, false),
                    this,
                    dataSource,
                    teamId
                )
            }
            TeamMemberDelegate.TYPE.ADD_MANAGER -> {
                TeamSearchAddManagerViewHolder(
                    context,
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.message_team_choose_contact_item, parent, false),
                    this,
                    dataSource,
                    teamId
                )
            }
            else -> {
                // Any other listViewType falls back to the plain list holder, matching the
                // fallback cast in onBindViewHolder.
                TeamSearchListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.message_team_choose_contact_item, parent, false),
                    teamMemberHolderEventListener,
                    this,
                    dataSource,
                    teamId
                )
            }
        }
    }

    /**
     * Affects only holders created after this call.
     */
    fun setEventListener(eventListener: TeamMemberHolderEventListener?) {
        this.teamMemberHolderEventListener = eventListener
    }

    override
    fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Passing the list returned by getData empties the adapter, because clear runs on that same
     * list before addAll.
     */
    fun setData(list: List<SearchType>) {
        mList.clear()
        mList.addAll(list)
        // Rebinds every visible row, since no finer change events are sent.
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy. Edits to it show only after a notify call.
     */
    fun getData(): ArrayList<SearchType> {
        return mList
    }

    override
    /**
     * Every entry must be an Employee. Any other SearchType subtype throws ClassCastException
     * here.
     */
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (tAdapterDelegate.listViewType) {
            TeamMemberDelegate.TYPE.LIST
            -> {
                (holder as TeamSearchListViewHolder).refresh(mList[position] as Employee)
            }

            TeamMemberDelegate.TYPE.REMOVE_LIST
            -> {
                (holder as TeamSearchRemoveViewHolder).refresh(mList[position] as Employee)
            }

            TeamMemberDelegate.TYPE.AIT_LIST
            -> {
                (holder as TeamSearchAitViewHolder).refresh(mList[position] as Employee)
            }
            TeamMemberDelegate.TYPE.SELECT
            -> {
                (holder as TeamSearchSelectViewHolder).refresh(mList[position] as Employee)
            }
            TeamMemberDelegate.TYPE.ADD_MANAGER -> {
                (holder as TeamSearchAddManagerViewHolder).refresh(mList[position] as Employee)
            }
            else -> {
                (holder as TeamSearchListViewHolder).refresh(mList[position] as Employee)
            }
        }
    }
}
