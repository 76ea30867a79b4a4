/*
 * Each test creates its own team in NimServer, opens the team's info screen and follows clicks
 * from screen to screen, with UikitScreens.next checking each started activity by class before it
 * is built. setUp signs in through NimUIKit. It also sets one sessionInfo/list answer naming "me",
 * "peer" and "bot1". Because the dispatcher checks answers before the people map, every user
 * lookup in this class gets that fixed list. Outcomes are read from NimServer's team and member
 * stores and from adapter counts after layout. Confirm dialogs are reached through ShadowDialog's
 * latest dialog.
 */
package com.netease.nim.uikit.business.team.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.session.PointChanged
import com.ixtavan.tata.message.session.PointManager
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.idle
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Team management from the team's info screen (the owner "me" with "peer"): all-mute, the
 * points list, removing a manager, robots and the member list's route, and a dismissed team leaving
 * the UI kit's team cache. Each test uses its own team, as the cache lives for the test JVM.
 */
@RunWith(RobolectricTestRunner::class)
class TeamManagementScreensTest {

    @Before
    fun setUp() {
        UikitScreens.signIn()
        // This answer is the same whatever accounts a request asks for, so names resolve for every
        // account listed here.
        UikitScreens.answers["sessionInfo/list"] = """{"code":0,"msg":"ok","data":[{"accid":"me","name":"Mei"},
            {"accid":"peer","name":"Pei Er"},{"accid":"bot1","name":"Helper","isServiceNum":"3"}]}"""
    }

    @After
    fun tearDown() = UikitScreens.resetRx()

    /** The team's info screen, then its management screen. */
    private fun openManager(teamId: String): AdvancedTeamManagerActivity {
        AdvancedTeamInfoActivity.start(app, teamId)
        next(AdvancedTeamInfoActivity::class.java).findViewById<View>(R.id.team_manager_layout).performClick()
        return next(AdvancedTeamManagerActivity::class.java)
    }

    /**
     * Lays the list out first and then returns the adapter's item count, not the number of child
     * views; !! throws if no adapter has been set.
     */
    private fun rows(list: RecyclerView): Int = list.also { UikitScreens.layOut(it) }.adapter!!.itemCount

    @Test
    fun muteAllFromTheMuteScreenReachesTheTeamAndListsWhoMaySpeak() {
        TeamService.createTeam("t201", "Design", "me")
        TeamService.addMember("t201", "peer", TeamMemberType.Normal)
        openManager("t201").findViewById<View>(R.id.disable_send_msg_setting_layout).performClick()
        val mute = next(AdvancedTeamMuteActivity::class.java)
        val list = mute.findViewById<RecyclerView>(R.id.team_can_speak_recycler_view)
        // Before all-mute is on, the list of members who may speak is hidden.
        assertEquals(View.GONE, list.visibility)

        mute.findViewById<View>(R.id.team_mute_switch).performClick()
        idle()
        // The switch changes the team in NimServer, not only the switch's state on screen.
        assertTrue(NimServer.teams["t201"]!!.isAllMute)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(1, rows(list)) // the owner only
        // "Mei" is the name for "me" from setUp's sessionInfo/list answer.
        assertEquals("Mei", list.getChildAt(0).findViewById<TextView>(R.id.groupShowNameTextView).text.toString())
    }

    @Test
    fun pointsListShowsThePointsTheBackendReports() {
        TeamService.createTeam("t202", "Design", "me")
        PointManager.getInstance().setPointMap("t202", hashMapOf("time_saved_for_query_time_key" to PointChanged(updateTime = 1)))
        // Two points, with updateTime 3 and 2, both made by "me" in messages from "peer".
        UikitScreens.answers["point/changedList"] = """{"code":0,"msg":"ok","data":{"pointChangedList":[
            {"createImCode":"me","deleted":0,"messageFrom":"peer","messageIdClient":"u2","messageIdServer":12,"messageTime":2000,"updateTime":3},
            {"createImCode":"me","deleted":0,"messageFrom":"peer","messageIdClient":"u1","messageIdServer":11,"messageTime":1000,"updateTime":2}]}}"""
        AdvancedTeamInfoActivity.start(app, "t202")
        next(AdvancedTeamInfoActivity::class.java).findViewById<View>(R.id.team_point_layout).performClick()
        val points = next(AdvancedTeamPointActivity::class.java)

        // The points request names the team, so only this team's points are asked for.
        assertTrue(UikitScreens.body("point/changedList").contains("t202"))
        assertEquals(2, points.findViewById<RecyclerView>(R.id.pointRecyclerView).adapter!!.itemCount)
        // With two points, the empty view stays hidden.
        assertEquals(View.GONE, points.findViewById<View>(R.id.pointEmptyView).visibility)
    }

    @Test
    fun addManagerScreenShowsTheMembersBeforeAnyIsPicked() {
        TeamService.createTeam("t206", "Ops", "me")
        TeamService.addMember("t206", "peer", TeamMemberType.Normal)
        NimUIKit.getUserInfoProvider().getUserInfo("peer")
        // Opens the screen for adding managers from the management screen.
        openManager("t206").findViewById<View>(R.id.team_manager_setting_admin_layout).performClick()
        val list = next(AdvancedTeamAddManagerActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(rows(list) > 0)
        assertTrue(list.isShown) // hiding the empty selection strip leaves the screen shown
    }

    @Test
    fun removedManagerLeavesTheList() {
        TeamService.createTeam("t203", "Design", "me")
        // "peer" joins as a manager, so the managers list has one row for the remove screen.
        TeamService.addMember("t203", "peer", TeamMemberType.Manager)
        NimUIKit.getUserInfoProvider().getUserInfo("peer")
        val container = openManager("t203").findViewById<ViewGroup>(R.id.ll_teamManagerContainer)
        container.getChildAt(container.childCount - 1).performClick() // the delete entry after the avatars
        val remove = next(AdvancedTeamManagerRemoveActivity::class.java)
        val list = remove.findViewById<RecyclerView>(R.id.team_manager_remove_recycler_view)
        // Only "peer" is listed; the owner does not appear among the managers who can be removed.
        assertEquals(1, rows(list))
        assertEquals("Pei Er", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())

        list.getChildAt(0).findViewById<View>(R.id.tv_remove_team_manager).performClick()
        // Removal waits for the dialog's positive button, which is taken from the latest dialog
        // Robolectric recorded.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_positive).performClick()
        idle()
        // "peer" stays in the team but is changed back to Normal.
        assertEquals(TeamMemberType.Normal, NimServer.teamMembers["t203"]!!["peer"]!!.type)
        // After removal, the adapter no longer holds "peer".
        assertEquals(0, rows(list))
    }

    @Test
    fun managerRemovedElsewhereLeavesTheManagerAvatars() {
        TeamService.createTeam("t207", "Design", "me")
        TeamService.addMember("t207", "peer", TeamMemberType.Manager)
        NimUIKit.getUserInfoProvider().getUserInfo("peer")
        assertEquals(View.VISIBLE, openManager("t207").findViewById<View>(R.id.ll_teamManagerContainer).visibility)
        NIMClient.getService(TeamService::class.java).removeMember("t207", "peer") // another admin's removal
        // Runs what the removal posted to the main looper before the screen is opened again.
        idle()
        // A freshly opened manager screen must hide the managers container once no manager is
        // left.
        assertEquals(View.GONE, openManager("t207").findViewById<View>(R.id.ll_teamManagerContainer).visibility)
    }

    @Test
    fun robotsAreListedAndInvitedAndARobotMemberOpensItsDetails() {
        TeamService.createTeam("t205", "Design", "me")
        // The robot list and the robot info are two separate endpoints, and each gets its own
        // answer here.
        UikitScreens.answers["teamRobot/getAllVisibleRangeTeamRobot"] =
            """{"code":0,"msg":"ok","data":[{"name":"Helper","imCode":"bot1","description":"Answers questions"}]}"""
        UikitScreens.answers["teamRobot/getTeamRobotInfo"] =
            """{"code":0,"msg":"ok","data":{"name":"Helper","imCode":"bot1","description":"Answers questions"}}"""
        AdvancedTeamInfoActivity.start(app, "t205")
        next(AdvancedTeamInfoActivity::class.java).findViewById<View>(R.id.team_robot_layout).performClick()
        val robots = next(AdvancedTeamRobotActivity::class.java)
        val list = robots.findViewById<RecyclerView>(R.id.teamRobotRecyclerView)
        assertEquals(1, rows(list))
        // The invite button adds "bot1" to the team in NimServer.
        list.getChildAt(0).findViewById<View>(R.id.tv_operate_robot).performClick()
        assertTrue(NimServer.teamMembers["t205"]!!.containsKey("bot1"))

        // The member list is opened through its ARouter route with the team id extra, and next
        // checks that the route leads to AdvancedTeamMemberListActivity.
        ARouter.getInstance().build("/message/advanced/team/member/list").withString("EXTRA_ID", "t205").navigation(app)
        val members = next(AdvancedTeamMemberListActivity::class.java)
        NimUIKit.getUserInfoProvider().getUserInfo("bot1")
        // Calls the list's click handler directly with the robot's account rather than clicking a
        // row.
        members.onHolderViewClick("bot1")
        val details = next(RobotDetailsActivity::class.java)
        assertEquals("Helper", details.findViewById<TextView>(R.id.tv_name).text.toString())
        // The info request must ask for "bot1"; the imCode value is cut out of the JSON body as
        // text.
        assertEquals("bot1", UikitScreens.body("teamRobot/getTeamRobotInfo").substringAfter("imCode\":\"").substringBefore('"'))
    }

    @Test
    fun dismissedTeamLeavesTheCacheAndClosesItsInfoScreen() {
        TeamService.createTeam("t204", "Design", "me")
        AdvancedTeamInfoActivity.start(app, "t204")
        val info = next(AdvancedTeamInfoActivity::class.java)
        info.findViewById<View>(R.id.team_manager_layout).performClick()
        // The leave entry on the manager screen asks for confirmation before anything happens.
        next(AdvancedTeamManagerActivity::class.java).findViewById<View>(R.id.min_advanced_team_manager_out_team_tv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_positive).performClick()
        idle()

        // The UI kit's team provider no longer returns the team, so the cached team was dropped.
        assertNull(NimUIKit.getTeamProvider().getTeamById("t204"))
        // The info screen opened earlier closes once its team is gone.
        assertTrue(info.isFinishing)
    }
}
