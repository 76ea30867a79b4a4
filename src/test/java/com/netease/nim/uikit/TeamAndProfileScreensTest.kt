/*
 * Signs in through the JS bridge calls instead of NimUIKit.login, then follows one screen to the
 * next. Each click or start call leaves an intent that UikitScreens.next checks by class and
 * builds, so the order of the next calls must match the order of the clicks. Team changes are
 * checked in NimServer. Profile names come from the loopback backend, which answers
 * sessionInfo/list from the people map.
 */
package com.netease.nim.uikit

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.idle
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.business.contact.activity.UserProfileActivity
import com.netease.nim.uikit.business.report.ReportActivity
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity
import com.netease.nim.uikit.business.team.activity.AdvancedTeamManagerActivity
import com.netease.nim.uikit.business.team.activity.AdvancedTeamMuteActivity
import com.netease.nim.uikit.business.team.activity.TeamPropertySettingActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.team.TeamService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Team management and the P2P profile as their callers open them, signed in as the app does (JS's imLogin):
 * the owner's info screen offers the manager rows, whose Team mute opens the mute screen, and the owner renames
 * the team through the team SDK; the profile (SessionHelper.startHomePage) shows the peer the
 * backend names, opens the in-session search and the report screen, which a reason closes.
 */
@RunWith(RobolectricTestRunner::class)
class TeamAndProfileScreensTest {

    /**
     * Runs imInit and imLogin through JsSide after the same backend and NimServer setup that
     * signIn uses, with "me" as the account.
     */
    @Before
    fun setUp() = UikitScreens.signInFromJs()

    @After
    fun tearDown() = UikitScreens.resetRx()

    @Test
    fun ownerSeesTheManagerRowsWhoseTeamMuteOpensAndRenamesTheTeam() {
        TeamService.createTeam("t100", "Design", "me")
        AdvancedTeamInfoActivity.start(app, "t100")
        val info = next(AdvancedTeamInfoActivity::class.java)
        assertEquals("Design", info.findViewById<TextView>(R.id.teamName).text.toString())
        val manager = info.findViewById<View>(R.id.team_manager_layout)
        assertTrue(manager.isShown) // the owner's rows
        // Opens the manager screen; its mute row must start AdvancedTeamMuteActivity, and next
        // fails the test if any other activity starts.
        manager.performClick()
        next(AdvancedTeamManagerActivity::class.java).findViewById<View>(R.id.disable_send_msg_setting_layout).performClick()
        next(AdvancedTeamMuteActivity::class.java)
        // The info activity from earlier is still alive, so its name row can be clicked after the
        // other screens were built.
        info.findViewById<View>(R.id.teamNameLayout).performClick()
        val setting = next(TeamPropertySettingActivity::class.java)
        setting.findViewById<EditText>(R.id.et_team_introduce_content).setText("Design Team")
        // Leaving with back is what submits the typed name: afterwards the screen finishes and
        // NimServer holds the new name.
        setting.onBackPressed()
        idle()
        assertTrue(setting.isFinishing)
        // !! throws if NimServer has no team "t100", which would show that the rename reached no
        // team.
        assertEquals("Design Team", NimServer.teams["t100"]!!.name)
    }

    @Test
    fun profileShowsThePeerAndOpensSearchAndReport() {
        SessionHelper.startHomePage(app, "peer")
        val profile = next(UserProfileActivity::class.java)
        // "Pei Er" comes from the default people entry, which the loopback backend returns when
        // sessionInfo/list asks for "peer".
        assertEquals("Pei Er", profile.findViewById<TextView>(R.id.message_user_profile_info_name).text.toString())

        profile.findViewById<View>(R.id.message_user_profile_history_content_details_file).performClick()
        val search = next(SearchInSessionActivity::class.java)
        // The search is told which session and search type to use only through its intent extras.
        assertEquals("peer", search.intent.getStringExtra(SearchInSessionActivity.SESSION_ID))
        assertEquals(SearchInSessionActivity.SEARCH_TYPE_FILE, search.intent.getStringExtra(SearchInSessionActivity.SEARCH_TYPE))

        profile.findViewById<View>(R.id.message_p2p_report).performClick()
        val report = next(ReportActivity::class.java)
        val reasons = report.findViewById<RecyclerView>(R.id.messageReportRecyclerView)
        // Layout makes the RecyclerView create its rows, so getChildAt(0) below returns a view and
        // not null.
        UikitScreens.layOut(reasons)
        assertEquals(7, reasons.adapter!!.itemCount)
        // Picking any one reason is enough to close the report screen.
        reasons.getChildAt(0).performClick()
        assertTrue(report.isFinishing)
    }
}
