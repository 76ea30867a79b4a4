/*
 * Binds one search result row in a plain team member list: the base class fills the row from the
 * matching member item, and a click sends the employee's imCode to the optional listener.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.view.View

import com.ixtavan.tata.common.search.Employee
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter

class TeamSearchListViewHolder constructor(
    val view: View,
    private val teamMemberHolderEventListener: TeamMemberHolderEventListener?,
    private val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberItem>,
    val teamId: String
) :
    TeamSearchViewHolder(view, dataSource, teamId) {
    init {
        // The role label is shown, but no checkbox is made visible in this holder.
        positionTextView.visibility = View.VISIBLE
    }

    override fun refresh(bean: Employee) {
        super.refresh(bean)
        view.setOnClickListener {
            teamMemberHolderEventListener?.onHolderViewClick(bean.imCode)
        }
    }
}
