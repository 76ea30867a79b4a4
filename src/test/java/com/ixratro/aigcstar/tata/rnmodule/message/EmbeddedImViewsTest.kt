package com.ixratro.aigcstar.tata.rnmodule.message

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.ixratro.aigcstar.tata.JsSide
import com.ixratro.aigcstar.tata.MainActivity
import com.ixtavan.tata.message.MessageTabFragment
import com.ixtavan.tata.message.utils.rn.NimInIt
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.business.session.fragment.P2PMessageFragment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The IM pages React Native embeds: JS creates the view and sends it "create"; the manager mounts
 * the conversation list or the P2P chat into it; JS then clears the chat's history
 * and destroys the page.
 */
@RunWith(RobolectricTestRunner::class)
class EmbeddedImViewsTest {
    private lateinit var activity: FragmentActivity
    private lateinit var js: JsSide
    private lateinit var screen: FrameLayout

    @Before
    fun setUp() {
        // The managers lay their view out again on every frame, for as long as it lives: frames wait for the clock.
        ShadowChoreographer.setPaused(true)
        UikitScreens.hostSetting()
        NimServer.reset()
        NimServer.registerAccount("me", "tk-me")
        NimServer.registerAccount("you", "tk-you")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        screen = FrameLayout(activity).also { activity.setContentView(it) }
        NimInIt.init(activity.application, "", "", MainActivity::class.java) {}
        NimInIt.nimLogin("me", "tk-me")
        js = JsSide(activity)
        idle()
    }

    @After
    fun tearDown() {
        NimServer.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** What React Native does for <View/> and UIManager.dispatchViewManagerCommand(tag, "1", args). */
    private fun create(manager: ViewManager<FrameLayout, *>, tag: Int, vararg args: Any): FrameLayout {
        val view = manager.createView(tag, ThemedReactContext(js.context, activity), null, null, null)
        screen.addView(view, FrameLayout.LayoutParams(1080, 1920))
        manager.receiveCommand(view, "1", JavaOnlyArray.of(tag.toDouble(), *args))
        idle()
        return view
    }

    /** The view's texts once they hold [text]; the lists fill from the IM store off the main thread. */
    private fun textsWith(root: View, text: String): List<String> {
        val end = System.currentTimeMillis() + 5000
        var shown = texts(root)
        while (text !in shown && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
            shown = texts(root)
        }
        return shown
    }

    private fun texts(root: View): List<String> {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        fun walk(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(root)
    }

    private fun youSay(text: String) = NimServer.sendAs("you", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, text))

    @Test
    fun conversationListShowsTheRecentSessions() {
        youSay("hello me")
        create(InstantMessageManager(js.context), 11)
        val list = activity.supportFragmentManager.findFragmentByTag("teacher") as MessageTabFragment
        val shown = textsWith(list.requireView(), "hello me")
        assertTrue(shown.toString(), "hello me" in shown)
    }

    @Test
    fun p2pChatMountsClearsAndIsDestroyed() {
        // The chat opens on an empty session: with history, the stand-in answers the page's first load
        // inside the load call, before the panel has its handler (the SDK answers later, on the main thread).
        create(InstantMessageP2PManager(js.context), 12, "you")
        val chat = activity.supportFragmentManager.findFragmentById(12) as P2PMessageFragment
        youSay("hello me")
        // The message reaches the open chat, which tells of it (the list under it is scrolled up).
        val shown = textsWith(chat.requireView(), "1条新消息")
        assertTrue(shown.toString(), "1条新消息" in shown)

        js.resolved("clearP2PChattingHistory", "sessionId", "you")
        assertEquals(emptyList<Any>(), NimServer.session("you", SessionTypeEnum.P2P))

        js.call("imDestroyP2PMessagingPage", "viewId", 12.0)
        idle()
        assertNull(activity.supportFragmentManager.findFragmentById(12))
    }

    @Test
    fun clearingAlsoRemovesAMessageNeverSent() {
        create(InstantMessageP2PManager(js.context), 12, "you")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Stored on this device only and not in the open list, as one older than its loaded page is.
        NIMClient.getService(MsgService::class.java)
            .saveMessageToLocal(MessageBuilder.createTextMessage("you", SessionTypeEnum.P2P, "not sent"), false)
        js.resolved("clearP2PChattingHistory", "sessionId", "you")
        assertEquals(emptyList<Any>(), NimServer.session("you", SessionTypeEnum.P2P))
    }
}
