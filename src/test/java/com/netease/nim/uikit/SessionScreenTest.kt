/*
 * Each test signs in through setUp, then opens a chat or team screen the way the app does, through
 * NimUIKit.startP2PSession, sendAs before opening, or TeamMessageActivity.start. UikitScreens.next
 * checks that the started activity has the expected class and builds it from the intent. Results
 * are read in two places: the view tree, searched recursively from the window's decor view, and
 * what NimServer stored for the session. The helper idle here is UikitScreens.chatIdle, which
 * moves the main looper a full second on, so the list adapter that is set late is bound before any
 * text is read.
 */
package com.netease.nim.uikit

import android.app.Activity
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.session.DraftMessageBean
import com.ixtavan.tata.message.session.SessionManager
import com.netease.nim.demo.DemoCache
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.business.session.fragment.P2PMessageFragment
import com.netease.nim.uikit.UikitScreens.chatIdle as idle
import com.netease.nim.uikit.UikitScreens.listTexts
import com.netease.nim.uikit.UikitScreens.openP2P
import com.netease.nim.uikit.UikitScreens.views
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification
import com.netease.nimlib.sdk.team.TeamService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.junit.After

/**
 * The chat screens against the in-memory IM server: a P2P screen opened by NimUIKit.startP2PSession
 * sends what is typed into its input panel and binds it with the text holder; the peer's read
 * receipt marks it read and the peer's revoke takes its message out of the list; a team screen
 * shows its team; an emoji's text in a message shows as its image; the input of a chat with an
 * offline consultant leaves no send button to tap, even for a draft.
 */
@RunWith(RobolectricTestRunner::class)
class SessionScreenTest {

    /**
     * A getter on UikitScreens, so each read returns Robolectric's current application rather than
     * a value captured when the class was built.
     */
    private val app = UikitScreens.app

    @Before
    fun setUp() {
        // Points the backend at the loopback server, installs the trampoline Rx schedulers, resets
        // NimServer with "me" and "peer" registered, and logs "me" in through NimUIKit; this has
        // to run before any screen opens.
        UikitScreens.signIn()
        DemoCache.setContext(app)
    }

    /**
     * Undoes the Rx scheduler handlers that signIn installed, so later test classes in the same
     * JVM do not inherit the trampolines.
     */
    @After
    fun tearDown() = UikitScreens.resetRx()

    private fun messageList(activity: Activity): RecyclerView = activity.findViewById(R.id.messageListView)

    /**
     * Types into the first EditText in the window and clicks the first Button whose text is 发送;
     * first throws NoSuchElementException if no such button exists, which fails the test. The
     * chatIdle that follows lets delayed posts from the send run before the caller reads the list.
     */
    private fun send(activity: Activity, text: String) {
        views(activity.window.decorView, EditText::class.java).first().setText(text)
        views(activity.window.decorView, Button::class.java).first { it.text == "发送" }.performClick()
        idle()
    }

    @Test
    fun typedTextIsSentAndBoundByTheTextHolder() {
        val activity = openP2P()
        send(activity, "hello peer")
        // Called here for its side effect: listTexts measures and lays out the list at 1080x1920,
        // so the RecyclerView creates item views before findViewById looks inside it.
        listTexts(activity)
        // findViewById returns the first matching text body; the session holds only the message
        // just sent, so that view is the one the holder bound.
        val body = messageList(activity).findViewById<TextView>(R.id.nim_message_item_text_body)
        assertEquals("hello peer", body.text.toString())
        // last() is the newest stored message, so this confirms that the typed text reached the
        // server and not only the screen.
        assertEquals("hello peer", NimServer.session("peer", SessionTypeEnum.P2P).last().content)
    }

    @Test
    fun chatWithAnOfflineConsultantCannotSendItsDraft() {
        NimServer.registerAccount("coach", "t3")
        // The loopback backend returns this JSON only when a sessionInfo/list request asks for
        // "coach"; the test leaves answers without a sessionInfo/list key, so the lookup falls
        // through to the people map.
        UikitScreens.people["coach"] = """{"accid":"coach","name":"Coach","userType":2}"""
        // commit writes the value synchronously, so it is stored before startP2PSession opens the
        // screen that reads it.
        app.getSharedPreferences("sp_default", 0).edit().putString("VOICE_ROOM_USER_OFFLINE", "true").commit()
        // The draft is keyed by account and stored before the session opens, which lets the input
        // panel find it as it is built.
        SessionManager.instance.draftHashMap["coach"] = DraftMessageBean("see you", 1L, null)
        NimUIKit.startP2PSession(app, "coach")
        val activity = UikitScreens.next(P2PMessageActivity::class.java).also { idle() }
        // The coach's info as it arrives once the input panel is built.
        activity.supportFragmentManager.fragments.filterIsInstance<P2PMessageFragment>().single().setTitleName()
        // Runs what setTitleName posted to the main looper before the input is inspected.
        idle()
        val input = views(activity.window.decorView, EditText::class.java).first()
        // Text and enabled state are compared as one pair: the draft text must be restored while
        // the field itself is disabled.
        assertEquals("see you" to false, input.text.toString() to input.isEnabled)
        val send = views(activity.window.decorView, Button::class.java).first { it.text == "发送" }
        // The check passes if the button is hidden or disabled; either way it cannot be tapped.
        assertFalse(send.isShown && send.isEnabled)
    }

    @Test
    fun emojiTextInAMessageShowsAsItsImage() {
        // Sent before the screen opens, so the message comes in through the session's history load
        // and not through a live event.
        NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "hi [微笑]"))
        val activity = openP2P()
        listTexts(activity)
        // The cast throws ClassCastException if the body holds plain text, meaning the emoji was
        // never turned into a span.
        val body = messageList(activity).findViewById<TextView>(R.id.nim_message_item_text_body).text as Spanned
        // single() requires exactly one ImageSpan, so only the bracketed token is replaced and the
        // leading text stays plain.
        val emoji = body.getSpans(0, body.length, ImageSpan::class.java).single()
        assertEquals("[微笑]", body.substring(body.getSpanStart(emoji), body.getSpanEnd(emoji)))
    }

    @Test
    fun peerReceiptMarksTheSentMessageRead() {
        val activity = openP2P()
        send(activity, "read me")
        // Before any receipt arrives, no row in the list shows 已读.
        assertFalse(listTexts(activity).contains("已读"))
        val sent = NimServer.session("peer", SessionTypeEnum.P2P).last()
        // The receipt carries the sent message's time, which marks that message as read.
        NimServer.receipt("peer", "me", sent.time)
        idle()
        assertTrue(listTexts(activity).contains("已读"))
    }

    @Test
    fun peerRevokeTakesTheMessageOutOfTheList() {
        val msg = MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "oops")
        NimServer.sendAs("peer", msg)
        val activity = openP2P()
        assertTrue(listTexts(activity).contains("oops"))
        val received = NimServer.session("peer", SessionTypeEnum.P2P).last()
        // Both steps are taken: NimServer.revoke changes the stored session, and the emitted
        // revokeMessage notification is the event the open screen's observers receive.
        NimServer.revoke(received.uuid)
        NimServer.emit("revokeMessage", RevokeMsgNotification(received))
        idle()
        assertFalse(listTexts(activity).contains("oops"))
    }

    @Test
    fun teamScreenShowsItsTeam() {
        // Created after setUp's NimServer reset, so the team exists only for this test.
        TeamService.createTeam("t100", "Design", "me")
        TeamService.addMember("t100", "peer", com.netease.nimlib.sdk.team.constant.TeamMemberType.Normal)
        TeamMessageActivity.start(app, "t100", null, null)
        val activity = UikitScreens.next(TeamMessageActivity::class.java).also { idle() }
        // A screen that cannot load its team may close itself, so not finishing confirms that
        // "t100" was found before the name check below.
        assertFalse(activity.isFinishing)
        assertTrue(views(activity.window.decorView, TextView::class.java).any { it.text.toString() == "Design" })
    }
}
