/*
 * Checks screens that depend on a signed-in fake IM account and a locally saved drawer group, plus
 * the module's debug Application. `signedInWithADrawerHolding` prepares UikitScreens' backend and
 * registers three accounts on NimServer. It then initialises the UI kit, signs in as "me" and
 * saves a group list whose only group is a drawer holding the given accounts. The profile and
 * drawer tests call it before opening their screens. The last two tests swap in MessageApplication
 * through @Config; hostSetting runs once for the class before any test.
 */
package com.ixtavan.tata.message

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixtavan.tata.common.view.SwitchButton
import com.ixtavan.tata.message.data.vo.Session
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.data.vo.SessionGroupResponse
import com.ixtavan.tata.message.data.vo.SingleGroup
import com.ixtavan.tata.message.utils.SessionGroupHelper
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import debug.MessageApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A service number's profile shows its name, introduction and unfollow button, and with the muted-session drawer the drawer group; the module's debug Application starts MessageActivity. */
@RunWith(RobolectricTestRunner::class)
class ProfileDrawerAndDebugAppTest {
    companion object {
        /** The debug Application asks the backend for its toggles as it starts. */
        @JvmStatic @BeforeClass
        fun hostSetting() = UikitScreens.hostSetting()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every account is registered with token "tk", the same token the login below uses. Accounts
     * not passed in here stay out of the drawer.
     */
    private fun signedInWithADrawerHolding(vararg accounts: String) {
        UikitScreens.backend()
        NimServer.reset()
        for (acc in listOf("me", "svc1", "svc2")) NimServer.registerAccount(acc, "tk")
        NimUIKit.init(app, null)
        NimUIKit.login(LoginInfo("me", "tk"), null)
        // The drawer group has id "d1" and order "1", and each passed account becomes a Session
        // with type 1.
        SessionGroupHelper.saveSessionGroup(SessionGroup(groupList = listOf(SingleGroup(
            SessionGroupResponse.SESSION_GROUP_TYPE_DRAWER, "d1", "drawer", "1", accounts.map { Session(it, 1) }))))
    }

    /**
     * Collects every view under root that shows the given text, so the size of the result counts
     * how many times it appears.
     */
    private fun texts(root: View, text: String) = ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun serviceNumberProfileShowsItsKindAndThatItIsInTheDrawer() {
        signedInWithADrawerHolding("svc1")
        // isServiceNum and displayNumber arrive as strings. The profile later sends displayNumber
        // "3001" as the number 3001.
        UikitScreens.answers["sessionInfo/list"] = """{"code":"0","msg":"ok","data":[{"accid":"svc1","name":"Campus news","isServiceNum":"1",
            "displayNumber":"3001","description":"News from the campus, daily"}]}"""
        // With follow 1, the test expects the profile to offer the unfollow button.
        UikitScreens.answers["serviceInfo/client/isFollow"] = """{"code":0,"msg":"ok","data":{"follow":1}}"""
        NimUIKit.getUserInfoProvider().getUserInfo("svc1") { _, _, _ -> } // the service-number list has read it
        // The user info lookup for svc1 must have gone to sessionInfo/list, the answer that
        // supplies the profile's name and introduction here.
        assertEquals("/ei-im-logic/m/sessionInfo/list", UikitScreens.requests.last().path)
        UikitScreens.idle()

        val host = Robolectric.buildActivity(Activity::class.java).setup().get() // ServiceNumFragment's activity
        ServiceNumberProfileActivity.start(host, "svc1")
        val profile = Robolectric.buildActivity(ServiceNumberProfileActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        UikitScreens.idle()

        // The profile's title string must appear exactly once.
        assertEquals(1, texts(profile.window.decorView, "服务号详情").size)
        // The drawer switch starts on because svc1 is in the saved drawer group.
        assertTrue(profile.findViewById<SwitchButton>(R.id.message_user_profile_switch_add_into_message_box).isChecked)
        // its name and introduction and, while it is followed, the unfollow button
        assertEquals("Campus news", profile.findViewById<TextView>(R.id.message_user_profile_info_name).text.toString())
        assertEquals("News from the campus, daily", profile.findViewById<TextView>(R.id.serviceNumberIntroduction).text.toString())
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.serviceNumberIntroductionLayout).visibility)
        // The follow check is keyed by the service number parsed from the displayNumber string:
        // "3001" becomes 3001L.
        assertEquals(3001L, JSONObject(UikitScreens.body("serviceInfo/client/isFollow")).getLong("serviceNumber"))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.addOrCancelAttention).visibility)
        assertEquals(app.getString(R.string.message_service_number_unfollow),
            profile.findViewById<TextView>(R.id.addOrCancelAttention).text.toString())
    }

    @Test
    fun drawerListsOnlyTheMutedSessions() {
        signedInWithADrawerHolding("svc1")
        // Both svc1 and svc2 message "me", so each has a session, but only svc1 is in the drawer.
        for (acc in listOf("svc1", "svc2")) NimServer.sendAs(acc, MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "news from $acc"))

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        NotDisturbDrawerActivity.startActivity(host)
        val drawer = Robolectric.buildActivity(NotDisturbDrawerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // A title ending in "(1)" proves that the drawer counts svc1 only, leaving out svc2's
        // session.
        assertEquals(1, texts(drawer.window.decorView, app.getString(R.string.message_not_disturb_drawer) + "(1)").size)
        assertEquals(emptyList<String>(), UikitScreens.refreshWarnings(drawer.window.decorView))
    }

    @Test
    @Config(application = MessageApplication::class)
    fun debugApplicationStartsTheMessageScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is MessageApplication)
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<MessageTabFragment>().size)
    }

    @Test
    @Config(application = MessageApplication::class)
    fun messageScreenKeepsItsTabWhenRecreated() {
        // `recreate()` destroys and rebuilds the activity the way a configuration change does.
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().recreate().get()
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<MessageTabFragment>().single()
        // A non-null parent means the tab's view is attached to the layout again, not only
        // restored in the fragment manager.
        assertTrue(tab.view?.parent != null)
    }
}
