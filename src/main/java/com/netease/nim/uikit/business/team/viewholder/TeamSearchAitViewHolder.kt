/*
 * Binds one search-result row in the @-mention contact selector. In multi-select mode it shows a
 * checkbox that reflects the selector's selected list, and a click toggles the member through the
 * adapter callbacks; in single-select mode a click passes the member's code to the event listener.
 * Nothing beyond the base binding happens unless the context is an AitContactSelectorActivity.
 */
package com.netease.nim.uikit.business.team.viewholder

import android.content.Context
import android.view.View

import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter

class TeamSearchAitViewHolder(private val context: Context,
    val view: View,
    private val teamMemberHolderEventListener: TeamMemberHolderEventListener?,
    private val adapter: TeamSearchAdapter,
    private val isMultiAitCallback: TeamMemberListAdapter.isMultiAitCallback?,
    private val dataSource: ArrayList<TeamMemberListAdapter.TeamMemberItem>,
    val teamId: String
) : TeamSearchViewHolder(view, dataSource, teamId) {

    init {
        positionTextView.visibility = View.VISIBLE
    }

    override fun refresh(bean: Employee) {
        super.refresh(bean)
        // The smart cast on the private context lets the body read the selector's
        // contactSelectedAdapter directly.
        if (context is AitContactSelectorActivity) {
            if (isMultiAitCallback != null && isMultiAitCallback.isMultiAit()) {
                selectCheckBox.visibility = View.VISIBLE
                // A null selected list is treated as nothing selected.
                if (context.contactSelectedAdapter.selectedContactItems == null) {
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
                } else {
                    if (context.contactSelectedAdapter.selectedContactItems.contains(bean.imCode)) {
                        selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
                    } else {
                        selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
                    }
                }
            } else {
                selectCheckBox.visibility = View.GONE
            }
            view.setOnClickListener {
                Tracker.onClick(it)
                // The mode is checked again at click time, so it follows the callback's current
                // answer, not the one given at bind time.
                if (isMultiAitCallback != null && isMultiAitCallback.isMultiAit()) { // 多选
                    // A null list compares as not true, so the click adds the member; only the
                    // first data-source entry with this account is tagged, which matches the
                    // removal loop below.
                    if (context.contactSelectedAdapter.selectedContactItems?.contains(bean.imCode) != true) {
                        selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected)
                        adapter.addMemberCallback?.onAddMember(bean.imCode)
                        dataSource.firstOrNull { bean.imCode == it.userInfo.account }
                            ?.tag = TeamMemberListAdapter.TeamMemberItemTag.SELECTED
                    } else {
                        selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal)
                        adapter.removeMemberCallback?.onRemoveMember(bean.imCode)
                        for (subItem in dataSource) {
                            if (bean.imCode == subItem.userInfo.account) {
                                subItem.tag = TeamMemberListAdapter.TeamMemberItemTag.NORMAL
                                break
                            }
                        }
                    }
                    // Redraws every row so that checkboxes elsewhere match the new selection.
                    adapter.notifyDataSetChanged()
                } else { // 单选
                    teamMemberHolderEventListener?.onHolderViewClick(bean.imCode)
                }
            }
        }
    }

    /**
     * Always answers false, so this holder opts out of the base class's department-name switch.
     */
    override fun isShowDepartmentName(): Boolean {
        return false
    }
}
