/*
 * Binds one search-result row on the add-managers screen to the team member with the same account,
 * and lets the user toggle members whose desc is normal into the selection. Rows with no matching
 * member, and rows for owners and admins, are shown disabled or grey with no click handler. A
 * click updates both the member's tag and the activity's selected list through the adapter
 * callbacks, then redraws the whole adapter.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.app.Activity
import android.content.Context
import android.view.View

import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.business.team.activity.AdvancedTeamAddManagerActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter

class TeamSearchAddManagerViewHolder(private val context: Context,
    val view: View,
    private val adapter: TeamSearchAdapter,
    private val dataSource: ArrayList<TeamMemberListAdapter.TeamMemberItem>,
    val teamId: String
) : TeamSearchViewHolder(view, dataSource, teamId) {

    private val TAG: String =  "TeamSearchAddManagerVie"

    init {
        positionTextView.visibility = View.VISIBLE
        val selectCheckBox = selectCheckBox
        selectCheckBox.visibility = View.VISIBLE
    }

    override fun refresh(bean: Employee) {
        super.refresh(bean)
        // Scans every member without breaking, so if several share the same account the last one
        // wins.
        var item: TeamMemberListAdapter.TeamMemberItem? = null
        for (subItem in dataSource) {
            if (bean.imCode == subItem.userInfo.account) {
                item = subItem
            }
        }
        // No match: the row stays unclickable with the disabled box, and any listener left from an
        // earlier bind of this holder is cleared.
        if (item == null) {
            Blog.e(TAG, "cant find member in $teamId,employee=$bean")
            view.setOnClickListener(null)
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_unable_click)
            return
        }
        // Clearing first means owner and admin rows never keep a listener from a previous bind.
        view.setOnClickListener(null)
        selectCheckBox.visibility = View.VISIBLE
        if ("owner" == item.desc) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_unable_click)
        } else if ("admin" == item.desc) {
            selectCheckBox.setImageResource(R.drawable.common_check_box_grey)
        } else {
            // Requires the context to be AdvancedTeamAddManagerActivity, or the cast throws; the
            // box is checked if the item is tagged SELECTED or its code is already in the
            // activity's selected list.
            refreshCheckBox((context as AdvancedTeamAddManagerActivity).run {
                item.tag == TeamMemberListAdapter.TeamMemberItemTag.SELECTED || selectedAdapter.selectedContactItems.contains(bean.imCode)
            })
            view.setOnClickListener {
                Tracker.onClick(it)
                // Rows whose desc is none of owner, admin or normal get a listener that does
                // nothing.
                if ("normal" == item.desc) { // check 普通成员
                    with((context as AdvancedTeamAddManagerActivity)) {
                        if (!selectedAdapter.selectedContactItems.contains(bean.imCode)) {
                            // Caps managers at five: with 3 existing managers and 2 already
                            // selected, 3 + 2 + 1 = 6 exceeds 5, so the alert shows and nothing
                            // changes; with 2 and 2 the sum is exactly 5 and the add goes through.
                            if (teamManagerCount + selectedMembers.size + 1 > 5) {
                                DialogUtils.showAlertDialog(context as Activity, null, "最多只能添加5个群管理员", true, "确定")
                                return@setOnClickListener
                            }
                            refreshCheckBox(true)
                            adapter.addMemberCallback?.onAddMember(bean.imCode)
                            item.tag = TeamMemberListAdapter.TeamMemberItemTag.SELECTED
                        } else {
                            refreshCheckBox(false)
                            adapter.removeMemberCallback?.onRemoveMember(bean.imCode)
                            item.tag = TeamMemberListAdapter.TeamMemberItemTag.NORMAL
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun refreshCheckBox(show: Boolean) {
        if (show) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
        } else {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
        }
    }

}
