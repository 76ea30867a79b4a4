/*
 * Three Robolectric tests of which chat screen SessionHelper.startP2PSession opens, and of what
 * that screen shows. open stubs the session list with two accounts: svc, whose isServiceNum is
 * "1", and sys, whose isServiceNum is "2". It also stubs a menu list whose outer menus the caller
 * can replace. It then resets NimServer, logs in, initialises NimUIKit, loads the contact and
 * starts the session from a plain activity. Finally it builds whichever activity class the started
 * intent names, so each test checks the class the app picked.
 */
package com.netease.nim.demo.servicenum

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtavan.tata.message.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A chat with an account the backend marks as a service number (isServiceNum 1) opens the
 * service-number screen with the menu the backend lists; one marked as a system number (2) opens
 * the system-number screen, labelled as such and without input.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceAndSystemNumChatTest {
    @After
    fun tearDown() {
        UikitScreens.resetRx()
        NimServer.reset()
    }

    /**
     * By default there is one outer menu, "Contact us", with resourceType 1; a caller passes other
     * JSON to test a menu with inner entries.
     */
    private fun open(account: String, outMenus: String = """{"menuName":"Contact us","resourceType":1,"resourceId":5}"""): Activity {
        UikitScreens.answers["sessionInfo/list"] = """{"code":"0","msg":"ok","data":[
            {"accid":"svc","name":"Helpdesk","displayNumber":"S100","isServiceNum":"1"},
            {"accid":"sys","name":"Approvals","displayNumber":"Y200","isServiceNum":"2"}]}"""
        UikitScreens.answers["listAllMenus"] = """{"code":"0","msg":"ok","data":{"openChat":true,
            "outMenus":[$outMenus]}}"""
        // backend is called after both answers are filled in.
        UikitScreens.backend()
        val app = RuntimeEnvironment.getApplication()
        NimServer.reset()
        NimServer.registerAccount("me", "t1")
        NimServer.login(LoginInfo("me", "t1"))
        DemoCache.setContext(app)
        NimUIKit.init(app, null)
        // The contact is loaded before the session starts, because the screen chosen depends on
        // that contact's type.
        NimUIKit.getUserInfoProvider().getUserInfo(account) // the session list has loaded the contact

        val chat = Robolectric.buildActivity(Activity::class.java).setup().get()
        SessionHelper.startP2PSession(chat, account)
        val started = shadowOf(chat).nextStartedActivity
        // The class is read from the started intent's component, so this builds ServiceNumActivity
        // or SystemNumActivity, whichever the app chose.
        val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started)
            .setup().get()
        // Idling runs the queued main-thread work, such as the menu answer, before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun serviceNumberShowsItsMenu() {
        val screen = open("svc")
        assertEquals(ServiceNumActivity::class.java, screen.javaClass)
        val menu = screen.findViewById<LinearLayout>(R.id.outerMenuContainer)
        // The container holds one child for each outer menu in the answer.
        assertEquals(1, menu.childCount)
        assertEquals("Contact us", menu.getChildAt(0).findViewById<TextView>(R.id.menu_tip).text.toString())
        assertEquals("服务号", screen.findViewById<TextView>(R.id.tv_contact_type).text.toString())
    }

    @Test
    fun outerMenuOpensItsInnerMenusWithTheirFullNames() {
        val screen = open("svc", """{"menuName":"Services","resourceType":0,"innerMenus":[{"menuName":"Bookings","resourceType":1,"resourceId":6}]}""")
        // The outer menu has resourceType 0 and inner menus, and tapping it opens a popup window
        // that lists them.
        screen.findViewById<LinearLayout>(R.id.outerMenuContainer).getChildAt(0).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals("Bookings", popup.findViewById<TextView>(R.id.inner_menu_text).text.toString())
    }

    @Test
    fun systemNumberIsLabelledAndHasNoInput() {
        val screen = open("sys")
        assertEquals(SystemNumActivity::class.java, screen.javaClass)
        assertEquals("系统号", screen.findViewById<TextView>(R.id.tv_contact_type).text.toString())
        // The system-number screen hides its bottom input container.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.messageActivityBottomLayoutContainer).visibility)
    }
}
