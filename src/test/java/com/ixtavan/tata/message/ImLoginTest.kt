/*
 * Signs in to the IM SDK as the user stored in AuthModel, with NimServer holding the registered
 * accounts. The result is observed through the LoginMessageEvent posted on EventBus. One test
 * sends two P2P texts and reads them back from history and from the recent-contacts list. The
 * other signs in with a token NimServer does not hold, then checks the failure event, the toast
 * and that no account is kept. NimServer is reset around each test, and the test class is an
 * EventBus subscriber for its duration.
 */
package com.ixtavan.tata.message

import com.ixtavan.tata.common.event.LoginMessageEvent
import com.ixtavan.tata.common.user.AuthModel
import com.ixtavan.tata.common.user.CurrentUserInfo
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.message.utils.IMLoginServiceImpl
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.config.preference.Preferences
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import android.view.View

/** The app signs in with the user's IM account and token, sends to a session and reads it back; a wrong token is refused. */
@RunWith(RobolectricTestRunner::class)
class ImLoginTest {
    /**
     * Holds the success flag of each LoginMessageEvent in arrival order; each test expects exactly
     * one.
     */
    private val events = ArrayList<Boolean>()

    @Subscribe
    fun onLogin(event: LoginMessageEvent) { events.add(event.isSuccess) }

    private fun signIn(token: String) {
        val app = RuntimeEnvironment.getApplication()
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        // The account and token stored here are what startIMLogin signs in with.
        PreferencesStorage.INSTANCE.load(AuthModel::class.java).currentUserInfo = CurrentUserInfo(imCode = "me", imToken = token)
        DemoCache.setContext(app) // what NimInIt.init does at start
        NimUIKit.init(app, null)
        IMLoginServiceImpl().startIMLogin(app)
        // Runs the main-thread work queued by the login, so the event and the account are set
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun setUp() {
        NimServer.reset()
        NimServer.registerAccount("me", "tk-me")
        NimServer.registerAccount("you", "tk-you")
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        NimUIKit.logout()
        NimServer.reset()
    }

    @Test
    fun signedInUserSendsTwoMessagesAndReadsThemBack() {
        signIn("tk-me")
        assertEquals(listOf(true), events)
        assertEquals("me", NimUIKit.getAccount())
        assertEquals("me", Preferences.getUserAccount())

        val msgService = NIMClient.getService(MsgService::class.java)
        for (text in listOf("first", "second")) {
            msgService.sendMessage(MessageBuilder.createTextMessage("you", SessionTypeEnum.P2P, text), false)
        }

        // An empty message at time 0 anchors the query, and QUERY_NEW returns up to 10 messages
        // after it in the order they were sent.
        val anchor = MessageBuilder.createEmptyMessage("you", SessionTypeEnum.P2P, 0)
        val history = msgService.queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_NEW, 10, true)
        assertEquals(listOf("first", "second"), history.map { it.content })

        val recents = MessageRepository.getInstance().queryRecentContacts().blockingFirst()
        assertEquals(listOf("you"), recents.map { it.contactId })
        // The recent contact keeps the last message sent.
        assertEquals("second", recents[0].content)
    }

    @Test
    fun wrongTokenIsRefusedAndTheUserIsTold() {
        signIn("stolen")
        assertEquals(listOf(false), events)
        val shown = ArrayList<View>()
        // The toast's views are searched for the failure text, and exactly one view must hold it.
        ShadowToast.getLatestToast().view!!.findViewsWithText(shown, "失败:302", View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
        assertNull(NimUIKit.getAccount())
        assertNull(Preferences.getUserAccount())
        // A refused login leaves no recent contacts.
        assertEquals(0, MessageRepository.getInstance().queryRecentContacts().blockingFirst().size)
    }
}
