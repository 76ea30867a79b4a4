/*
 * Opens the QR-login, team QR and team-transfer screens the way their callers do, and checks the
 * backend request, the page text or the team change each one causes. setUp starts the stubbed
 * backend with a catch-all answer under the empty key and a specific answer for qrcodeAgree. open
 * takes the last started intent, checks its target class, builds that activity and idles the main
 * looper. The transfer test builds its own IM setup: three NimServer accounts, a team t100 created
 * by "me" with two more members, and names for all three from sessionInfo/list.
 */
package com.ixtavan.tata.message

import android.os.Looper
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.user.AuthModel
import com.ixtavan.tata.common.user.CurrentUserInfo
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The QR-login screen opens from its route; a team's QR page and its transfer open as their callers start them. The devices screen is in DevicesAndTeamQrTest. */
@RunWith(RobolectricTestRunner::class)
class LoginAndTeamScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UikitScreens.backend()
        UikitScreens.answers[""] = """{"code":"0","msg":"ok","data":[]}""" // every path not named after it
        UikitScreens.answers["ei-oauth/oauth/qrcodeAgree"] = """{"code":"0","msg":"ok","data":"done"}"""
    }

    private fun <T : android.app.Activity> open(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun qrLoginConfirmSendsTheCodeAndCloses() {
        ARouter.getInstance().build("/message/scancode/login").withString("qrcodeId", "qr-42").navigation(app)
        val activity = open(ScanCodeLoginActivity::class.java)

        activity.findViewById<android.view.View>(R.id.meScanCodeLoginButton).performClick()

        // requests records every call, and the last one under /ei-oauth/ must be the agree call
        // made by the button.
        assertEquals("/ei-oauth/oauth/qrcodeAgree", UikitScreens.requests.last { it.path!!.startsWith("/ei-oauth/") }.path)
        assertEquals("qrcodeId=qr-42", UikitScreens.body("/ei-oauth/oauth/qrcodeAgree"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun teamQrPageOpensForItsTeamAndClosesWithoutOne() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        ScanCodeJoinTeamActivity.start(host, "t100")
        val intent = shadowOf(host).nextStartedActivity
        val page = Robolectric.buildActivity(ScanCodeJoinTeamActivity::class.java, intent).setup().get()
        assertFalse(page.isFinishing)
        assertEquals(1, page.window.decorView.findViewsWithText(page.getString(R.string.message_team_qrcode)).size)

        ScanCodeJoinTeamActivity.start(host, "")
        // Only create runs here, and an empty team id already has the page finishing at that
        // point.
        val empty = Robolectric.buildActivity(ScanCodeJoinTeamActivity::class.java, shadowOf(host).nextStartedActivity).create().get()
        assertTrue(empty.isFinishing)
    }

    @Test
    fun ownerHandsTheTeamToAMemberPickedFromTheList() {
        // NimServer is reset here because this file's setUp does not reset it.
        NimServer.reset()
        NimServer.registerAccount("me", "tk")
        NimServer.registerAccount("peer", "tk")
        NimServer.registerAccount("you", "tk")
        // The stored current user is "me", the account that creates the team below.
        PreferencesStorage.INSTANCE.load(AuthModel::class.java).currentUserInfo = CurrentUserInfo(imCode = "me", imToken = "tk")
        UikitScreens.answers["/sessionInfo/list"] = """{"code":0,"msg":"ok","data":[{"accid":"me","name":"Mei"},""" + // after the catch-all
            """{"accid":"peer","name":"Pei Er"},{"accid":"you","name":"Yu"}]}"""
        NimUIKit.init(app, null)
        NimUIKit.login(LoginInfo("me", "tk"), null) // asks for the user's own profile
        TeamService.createTeam("t100", "Design", "me")
        TeamService.addMember("t100", "peer", TeamMemberType.Normal)
        TeamService.addMember("t100", "you", TeamMemberType.Normal)

        val manager = Robolectric.buildActivity(android.app.Activity::class.java).setup().get() // AdvancedTeamManagerActivity starts it
        TransferTeamActivity.start(manager, "t100")
        val activity = Robolectric.buildActivity(TransferTeamActivity::class.java, shadowOf(manager).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The three members added through TeamService give the count in the title.
        val title = activity.window.decorView.findViewsWithText("群成员(3)")
        assertEquals(1, title.size)
        // Laying out the decor view gives the rows real sizes, which are checked below as height >
        // 0.
        UikitScreens.layOut(activity.window.decorView)
        // Rows are the parents of each name label in the recycler; the names are sorted because
        // row order is not asserted.
        val rows = UikitScreens.views(activity.findViewById(R.id.recyclerView), TextView::class.java)
            .filter { it.id == R.id.groupShowNameTextView }.map { it.parent as android.view.View }
        assertEquals(listOf("Mei", "Pei Er", "Yu"), rows.map { it.findViewById<TextView>(R.id.groupShowNameTextView).text.toString() }.sorted())
        assertTrue(rows.all { it.height > 0 })

        // Picking "peer" opens a confirm dialog, and its positive button carries out the transfer.
        activity.onHolderViewClick("peer")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_btn_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // After the transfer, NimUIKit's team provider reports "peer" as the team's creator, and
        // the screen closes.
        assertEquals("peer", NimUIKit.getTeamProvider().getTeamById("t100").creator)
        assertTrue(activity.isFinishing)
    }

    /**
     * Collects every view under the receiver whose text matches, wrapping the platform call that
     * fills a list.
     */
    private fun android.view.View.findViewsWithText(text: String) =
        ArrayList<android.view.View>().also { findViewsWithText(it, text, android.view.View.FIND_VIEWS_WITH_TEXT) }
}
