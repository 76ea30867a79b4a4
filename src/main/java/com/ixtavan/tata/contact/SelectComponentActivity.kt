/*
 * Lists the recent P2P sessions of people not in the team-member extra through listRecentSessions,
 * which gives the adapter this activity's own selected list, so a row click has already changed
 * selected when the onChange callback reads it. The from extra, read once, picks the mode: for the
 * name card the first click returns that person at once, and for the team member list the confirm
 * button sends every picked account to the team in one request. Any other from value leaves
 * confirm doing nothing.
 */
package com.ixtavan.tata.contact

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.common.event.AddMemberToTeamSuccessEvent
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.team.TeamService
import org.greenrobot.eventbus.EventBus

/**
 * 组件选择: people from the recent P2P sessions, as "from" (the caller's route) asks. The name card
 * ("/message/namecard") takes one person and gets RESULT_OK with "account"; the team member list
 * ("/message/advanced/team/member/list") offers those not in teamMemberAccount, adds the picked ones
 * to select_team_id and posts AddMemberToTeamSuccessEvent.
 */
@Route(path = "/contact/select/component")
class SelectComponentActivity : SelectActivity() {

    private val from by lazy { intent.getStringExtra("from") }

    private val selected = ArrayList<RecentPersonBean>()

    override fun getTitle(context: Context): String = context.getString(R.string.message_select_members)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The name card is sent as soon as its person is picked.
        if (from == NAME_CARD) confirmView.visibility = View.GONE
        // Confirm stays disabled until the first pick; for the name card it is hidden anyway.
        confirmView.isEnabled = false
        // A missing or non-list extra filters no one out; members are matched by equals against
        // contactId, so they must be the account strings.
        val members = intent.getSerializableExtra("teamMemberAccount") as? List<*> ?: emptyList<String>()
        listRecentSessions(selected, { it.type == RecentType.P2P && it.contactId !in members }) {
            if (from == NAME_CARD) pickCard() else confirmView.isEnabled = selected.isNotEmpty()
        }
    }

    private fun pickCard() {
        // Index 0 is the person just checked, since selected starts empty and this click ends the
        // activity.
        setResult(RESULT_OK, Intent().putExtra("account", selected[0].contactId))
        finish()
    }

    override fun confirm() {
        if (from != TEAM_MEMBER_LIST) return
        NIMClient.getService(TeamService::class.java)
            .addMembers(intent.getStringExtra("select_team_id"), selected.map { it.contactId })
            .setCallback(object : RequestCallbackWrapper<List<String>>() {
                override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
                    // On success the event goes out and the screen closes; on failure it stays
                    // open with its picks, so confirm can be pressed again.
                    if (code == ResponseCode.RES_SUCCESS.toInt()) {
                        EventBus.getDefault().post(AddMemberToTeamSuccessEvent())
                        finish()
                    } else {
                        Blog.e(TAG, "addMembers code=$code ${exception?.message}")
                        ToastUtils.showToast(R.string.common_connect_fail)
                    }
                }
            })
    }

    companion object {
        private const val TAG = "SelectComponent"
        private const val NAME_CARD = "/message/namecard"
        private const val TEAM_MEMBER_LIST = "/message/advanced/team/member/list"
    }
}
