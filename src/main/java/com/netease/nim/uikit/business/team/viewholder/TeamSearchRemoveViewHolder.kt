/*
 * Binds a search result row on the remove-member screen, where each row's checkbox mirrors and
 * toggles the selection held by the hosting AdvancedTeamRemoveMemberActivity. refresh first lets
 * the base class draw the name, avatar and labels. It then sets the checkbox from the activity's
 * set of selected imCodes. A click flips that selection, calls the adapter's add or remove
 * callback, retags the matching member item in the shared data source, and asks the adapter to
 * rebind its rows.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.content.Context
import android.view.View

import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.team.activity.AdvancedTeamRemoveMemberActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItemTag
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter

class TeamSearchRemoveViewHolder constructor(
    private val context: Context,
    val view: View,
    val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberItem>,
    val teamId: String
) : TeamSearchViewHolder(view, dataSource, teamId) {
    init {
        positionTextView.visibility = View.VISIBLE
        selectCheckBox.visibility = View.VISIBLE
    }

    override fun refresh(bean: Employee) {
        super.refresh(bean)

        // Only when this activity hosts the row are the checkbox and click listener set up; in any
        // other context no listener is attached here.
        if (context is AdvancedTeamRemoveMemberActivity) {
            // A null selection set is treated as nothing selected.
            if (context.contactSelectedAdapter.selectedContactItems == null) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
            } else {
                if (context.contactSelectedAdapter.selectedContactItems.contains(bean.imCode)) {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                } else {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                }
            }

            view.setOnClickListener {
                if (!context.contactSelectedAdapter.selectedContactItems.contains(bean.imCode)) {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                    adapter.addMemberCallback?.onAddMember(bean.imCode)
                    // The first item whose account equals the imCode is retagged SELECTED, so the
                    // shared member list keeps the same state as the search row; if nothing
                    // matches, no item is retagged.
                    for (teamMemberItem in dataSource) {
                        if (bean.imCode == teamMemberItem.userInfo.account) {
                            teamMemberItem.tag = TeamMemberItemTag.SELECTED
                            break
                        }
                    }
                } else {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                    adapter.removeMemberCallback?.onRemoveMember(bean.imCode)
                    for (teamMemberItem in dataSource) {
                        if (bean.imCode == teamMemberItem.userInfo.account) {
                            teamMemberItem.tag = TeamMemberItemTag.NORMAL
                            break
                        }
                    }
                }
                // Rebinds every row, so each one re-reads the selection in refresh and shows the
                // new state.
                adapter.notifyDataSetChanged()
            }
        }

    }
}
