/*
 * Drives SelectConversationActivity and SelectComponentActivity from the screens that open them,
 * under Robolectric and against NimServer. setUp signs in, creates team t100 "Design", and sends
 * one team message from me and one P2P message from peer so both sessions are recent; it also
 * loads peer's profile. The helpers open a chat, build the activity a caller started for a result,
 * tick checkboxes by display name, press the title bar confirm and the forward dialog's send
 * button, and run chatIdle where results must settle. Every chat opened is kept in `chats` and
 * torn down after each test, followed by resetRx.
 */
package com.ixtavan.tata.contact

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.common.utils.ForwardMessageUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.ReceiveShareIntoAppActivity
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.session.extension.NameCardAttachment
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.chatIdle as idle
import com.netease.nim.uikit.UikitScreens.layOut
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.UikitScreens.views
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.business.team.activity.AdvancedTeamMemberListActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The two selectors as their callers open them, against the IM stand-in: a forward from a chat and a
 * share from another app reach the picked session, the session group gets its picks back, a person
 * picked from the team member list joins the team and one picked for the name card is sent as a card;
 * the composer's To-do action meets the Flutter stand-in instead of throwing.
 */
@RunWith(RobolectricTestRunner::class)
class SelectScreensTest {

    @Before
    fun setUp() {
        UikitScreens.signIn()
        DemoCache.setContext(app)
        // peer has written to me, so both sessions are recent; the profile of peer is known
        TeamService.createTeam("t100", "Design", "me")
        NimServer.sendAs("me", MessageBuilder.createTextMessage("t100", SessionTypeEnum.Team, "kick-off"))
        NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "see you at 5"))
        // Loads peer's profile so the selectors list peer under the display name that pick()
        // matches.
        NimUIKit.getUserInfoProvider().getUserInfo("peer")
    }

    /** A chat left open would still send forwards (its list panel listens on the event bus). */
    private val chats = ArrayList<ActivityController<P2PMessageActivity>>()

    @After
    fun tearDown() {
        // Walks each chat through pause, stop and destroy before the Rx reset.
        chats.forEach { it.pause().stop().destroy() }
        UikitScreens.resetRx()
    }

    private fun openChat(): Activity {
        NimUIKit.startP2PSession(app, "peer")
        // nextStartedActivity pops the intent startP2PSession fired, so each call builds the chat
        // just requested.
        val chat = Robolectric.buildActivity(P2PMessageActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        chats += chat
        // Idles after setup so the chat has loaded its messages before the test acts.
        return chat.get().also { idle() }
    }

    private fun <T : Activity> forResult(caller: Activity, type: Class<T>): T {
        // Pops the caller's last startActivityForResult and fails if it started another screen,
        // before building that screen.
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        return Robolectric.buildActivity(type, started.intent).setup().get().also { idle() }
    }

    private fun pick(selector: Activity, vararg names: String) {
        val list = selector.findViewById<RecyclerView>(R.id.contact_select_list)
        // Lays the list out so its rows are bound. Otherwise it has no CheckBox views to find.
        layOut(list)
        // Clicks the first CheckBox whose text equals each name. first() throws if no row shows
        // that name.
        names.forEach { name -> views(list, CheckBox::class.java).first { it.text.toString() == name }.performClick() }
    }

    private fun confirm(selector: Activity) = selector.findViewById<View>(R.id.right_button_tv).performClick()

    private fun sendOnForwardDialog() {
        // The latest dialog is the forward confirmation; its positive button sends.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()
        idle()
    }

    private fun clickAction(chat: Activity, label: Int) =
        views(chat.window.decorView, TextView::class.java).first { it.text.toString() == chat.getString(label) }.performClick()

    @Test
    fun forwardFromAChatReachesThePickedTeam() {
        val chat = openChat()
        // The last message in the peer session is the one peer sent in setUp, "see you at 5".
        val message = NimServer.session("peer", SessionTypeEnum.P2P).last()
        ForwardMessageUtil.forwardMsg(chat, message, 4099)
        val selector = forResult(chat, SelectConversationActivity::class.java)
        pick(selector, "Design")
        confirm(selector)
        sendOnForwardDialog()
        // Exactly one copy of the forwarded text lands in the team session.
        assertEquals(1, NimServer.session("t100", SessionTypeEnum.Team).count { it.content == "see you at 5" })
        assertEquals(Activity.RESULT_OK, shadowOf(selector).resultCode)
    }

    @Test
    fun shareFromAnotherAppIsSentToThePickedChat() {
        val shared = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "minutes attached")
        // The share screen receives plain text as an ACTION_SEND.
        val share = Robolectric.buildActivity(ReceiveShareIntoAppActivity::class.java, shared).setup().get()
        share.findViewById<View>(R.id.shareSend).performClick()
        val selector = next(SelectConversationActivity::class.java)
        pick(selector, "Pei Er")
        confirm(selector)
        sendOnForwardDialog()
        val sent = NimServer.session("peer", SessionTypeEnum.P2P).last()
        // The sent message comes from me and carries the shared text.
        assertEquals(listOf("me", "minutes attached"), listOf(sent.fromAccount, sent.content))
    }

    @Test
    fun sessionGroupGetsItsSessionsAndThePickedOnesBack() {
        val host = UikitScreens.host()
        // The session list passed in already holds peer, the way the session group opens the
        // selector.
        val had = arrayListOf(RecentPersonBean("peer", "Pei Er", "", RecentType.P2P, "", ""))
        // Opens the selector through its ARouter route for a result with request code 7, multiple
        // selection allowed.
        ARouter.getInstance().build("/contact/select/conversation")
            .withSerializable("selectedSessionList", had).withBoolean("isSingleForward", false).withInt("request_type", 3)
            .navigation(host, 7)
        val selector = forResult(host, SelectConversationActivity::class.java)
        pick(selector, "Design")
        confirm(selector)
        @Suppress("UNCHECKED_CAST")
        val back = shadowOf(selector).resultIntent.getSerializableExtra("selectedSessionList") as ArrayList<RecentPersonBean>
        // The earlier pick comes back first and the new team is added after it.
        assertEquals(listOf("peer" to RecentType.P2P, "t100" to RecentType.Team), back.map { it.contactId to it.type })
    }

    @Test
    fun personPickedFromTheMemberListJoinsTheTeam() {
        val host = UikitScreens.host()
        AdvancedTeamMemberListActivity.startActivityForResult(host, "t100", 1)
        val members = forResult(host, AdvancedTeamMemberListActivity::class.java)
        val titleBar = members.findViewById<ViewGroup>(com.ixtavan.tata.library.R.id.titleBarLayout)
        // The title bar's last child opens the dialog that holds the add-member button.
        titleBar.getChildAt(titleBar.childCount - 1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.team_member_add_tv).performClick()
        val selector = next(SelectComponentActivity::class.java)
        pick(selector, "Pei Er")
        confirm(selector)
        // The pick is applied on confirm: peer is now in team t100's member map.
        assertTrue(NimServer.teamMembers["t100"]!!.containsKey("peer"))
        // The selector finishes itself after adding the member.
        assertTrue(selector.isFinishing)
    }

    @Test
    fun personPickedForTheNameCardIsSentAsACard() {
        val chat = openChat()
        clickAction(chat, R.string.input_panel_id)
        val started = shadowOf(chat).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(SelectComponentActivity::class.java, started.intent).setup().get()
        pick(selector, "Pei Er")
        // No confirm is pressed. The selector's result as it stands after the pick is handed back
        // to the chat, as the framework would.
        shadowOf(chat).receiveResult(started.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        idle()
        // The cast fails unless the last message in the session is a name card.
        val card = NimServer.session("peer", SessionTypeEnum.P2P).last().attachment as NameCardAttachment
        // The card names peer's account.
        assertEquals("peer", card.imCode)
    }

    @Test
    fun toDoActionSaysFlutterIsNotHere() {
        val chat = openChat()
        clickAction(chat, R.string.input_panel_todo)
        // Clicking To-do shows this toast rather than throwing.
        assertEquals("Flutter is not here", ShadowToast.getTextOfLatestToast())
    }
}
