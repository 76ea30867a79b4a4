/*
 * Lists the members of one team and lets the user pick another member to become its owner. start
 * passes the team id as an intent extra. In onCreate, getIntentData checks that id and builds the
 * member panel, and requestData then fetches the members asynchronously into that panel and the
 * title. Tapping another member opens a confirmation dialog, and confirming it with a network
 * connection hands the transfer to the view model. The panel must exist before requestData or the
 * cancel button use it, and onDestroy releases it.
 */
package com.ixtavan.tata.message

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.team.TeamProvider
import com.netease.nim.uikit.business.team.activity.AdvancedTeamMemberListPanel
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

/**
 * @Description 转让群
 */
class TransferTeamActivity : BaseMvvmActivity<TransferTeamViewModel>(), TeamMemberDelegate,
    TeamMemberListAdapter.RemoveMemberCallback, TeamMemberHolderEventListener {

    /**
     * Assigned only when the intent carries a non-empty id; reading it before then throws, which
     * is why onCreate skips requestData when the activity is finishing.
     */
    private lateinit var teamId: String
    /**
     * Stays null when the id is missing; the `!!` in requestData and in the cancel handler rely on
     * getIntentData having set it.
     */
    private var advancedTeamMemberListPanel: AdvancedTeamMemberListPanel? = null

    /**
     * Assigned in getMiddleView; the fetch callback in requestData writes the member count into
     * it.
     */
    private lateinit var middleText: TextView

    companion object {
        const val EXTRA_DATA = "EXTRA_DATA"
        fun start(context: Context, teamId: String) {
            val intent = Intent()
            intent.setClass(context, TransferTeamActivity::class.java)
            intent.putExtra(EXTRA_DATA, teamId)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        // Safe call because the panel was never created when the intent had no id; it is released
        // before the base class tears down.
        advancedTeamMemberListPanel?.onDestroy()
        super.onDestroy()
    }

    override fun getLayout(): Int {
        return R.layout.activity_transfer_team
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        // getIntentData finishes the activity when the team id is missing
        if (!isFinishing) {
            requestData()
        }
    }

    private fun requestData() {
        val teamService: TeamProvider = NimUIKit.getTeamProvider()
        teamService.fetchTeamMemberList(teamId) { success, members, code ->
            if (isDestroyedCompatible()) {
                return@fetchTeamMemberList
            }
            // On failure, a null list or an empty list, the title and the panel keep whatever they
            // showed before.
            if (success && members != null && members.isNotEmpty()) {
                // For example, 12 members gives "群成员(12)".
                middleText.text = String.format("群成员(%s)", members.size)
                advancedTeamMemberListPanel!!.updateTeamMember(members)
            }
        }
    }

    private fun getIntentData() {
        val teamId = intent.getStringExtra(EXTRA_DATA)
        if (!teamId.isNullOrEmpty()) {
            this.teamId = teamId
            advancedTeamMemberListPanel = AdvancedTeamMemberListPanel(
                this, teamId,
                this, this, null, this, null
            )
        } else {
            // A missing or empty extra shows a toast and finishes; onCreate then sees isFinishing
            // and does not fetch.
            showToast("参数错误")
            finish()
        }
    }

    override fun getMiddleView(context: Context): View {
        middleText = TitleBarHelper.createMiddleView("群成员", this)
        return middleText
    }

    override fun getLeftView(context: Context): View {
        val leftView = TextView(this).apply {
            text = "取消"
            setTextColor(Color.parseColor("#6D6E7B"))
            setOnClickListener{
                // The panel handles back first, then the screen closes.
                advancedTeamMemberListPanel!!.onBackPressed()
                finish()
            }
        }
        return leftView
    }

    /**
     * No member removal on this screen; the override only satisfies the callback interface.
     */
    override fun onRemoveMember(account: String) {
    }

    override fun getListViewType(): TeamMemberDelegate.TYPE {
        // Members are shown as a plain list.
        return TeamMemberDelegate.TYPE.LIST
    }

    override fun notifySelfPermissionResult(isSelfAdmin: Boolean, isSelfManager: Boolean) {
    }

    override fun onHeadImageViewClick(account: String) {
    }

    override fun onHolderViewClick(account: String) {
        val name: String = UserInfoHelper.getUserName(account)
        // Tapping the current user's own row does nothing, so ownership can only go to someone
        // else.
        if (account != AuthManager.getInstance().currentUserInfo.imCode) {
            val title: String = getString(R.string.message_team_transfer_team)
            // This resource is formatted with the tapped member's display name to build the dialog
            // text.
            val msg: String = getString(R.string.message_team_transfer_team_to_person)
            DialogUtils.showSubmitDialog(
                this,
                title,
                String.format(msg, name),
                getString(R.string.message_ok),
                getString(R.string.message_cancel), {
                // Connectivity is checked when the user confirms, not when the dialog opens.
                if (NetworkUtil.isNetworkConnected(this)) {
                    mViewModel.transferTeamAdmin(teamId, account, this)
                } else {
                    ToastUtils.showToast(getString(R.string.common_connect_fail))
                }
            }, null)
        }
    }
}
