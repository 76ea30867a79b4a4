/*
 * Binds a search result row on the select-member screen, mirroring and toggling the selection kept
 * by the hosting SelectTeamMemberActivity. After the base class fills the row, the signed-in
 * user's own row gets a grey checkbox and no click handler, so it cannot be picked. Any other row
 * shows its selected state from the activity's set of imCodes. A click flips that state, calls the
 * adapter's add or remove callback, retags the matching member item in the shared data source and
 * rebinds the list. Department paths are hidden on this screen.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.content.Context
import android.view.View

import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.team.activity.SelectTeamMemberActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItemTag
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter

class TeamSearchSelectViewHolder constructor(
    private val context: Context,
    val view: View,
    private val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberItem>,
    val teamId: String
) : TeamSearchViewHolder(view, dataSource, teamId) {
    init {
        positionTextView.visibility = View.VISIBLE
        selectCheckBox.visibility = View.VISIBLE
    }

    override fun refresh(bean: Employee) {
        super.refresh(bean)

        if (context is SelectTeamMemberActivity) {
            val currentUserImCode = AuthManager.getInstance().currentUserInfo.imCode
            if (currentUserImCode == bean.imCode) {
                selectCheckBox.setImageResource(R.drawable.common_check_box_grey)
                // RecyclerView reuses holders, so the listener is cleared in case this view had
                // one from an earlier row; the return skips the selection setup below.
                view.setOnClickListener(null)
                return
            }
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
                    // Only the first item with a matching account is retagged: SELECTED on add
                    // here, NORMAL on remove below.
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
                // Rebinds every row, so each one re-reads the selection in refresh.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Turns off the department line that setDepartmentName in the base class would otherwise show
     * for same-company members.
     */
    override fun isShowDepartmentName()= false

}
