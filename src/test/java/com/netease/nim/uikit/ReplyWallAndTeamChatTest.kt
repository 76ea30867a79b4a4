/*
 * Covers the reply wall, the team point bar, read receipts and team history pulled from the
 * backend. team() sets up team t100 with the peer added as a Normal member. openTeam opens that
 * team's session and waits with chatIdle. Reply wall tests tie replies to a thread with
 * setThreadOption. They check that the thread and each reply appear exactly once, and that a reply
 * reaches both NimServer and the P2P chat already open below. Point tests put the same pointed
 * message both in the team's extServer and in the point/list reply.
 */
package com.netease.nim.uikit

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.ixtavan.tata.common.provider.RouterPath
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.AllMemberTeamHelper
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.session.activity.AckMsgInfoActivity
import com.netease.nim.uikit.UikitScreens.answers
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.chatIdle as idle
import com.netease.nim.uikit.UikitScreens.listTexts
import com.netease.nim.uikit.UikitScreens.openP2P
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.UikitScreens.views
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.business.session.activity.ReplyWallMessageActivity
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity
import com.netease.nim.uikit.business.session.fragment.ReplyWallMessageFragment
import com.netease.nim.uikit.business.session.helper.NimMsgDataUtil
import com.netease.nim.uikit.business.session.module.list.TeamPointView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The reply wall opened by its route shows its thread and each reply once and sends a reply once, also to the
 * chat below it; a team chat shows its point bar (who pointed at which message) and the unread count of a
 * receipt-requesting message, whose tap opens the read/unread detail; a team's history pulled from the backend keeps
 * the messages it can read.
 */
@RunWith(RobolectricTestRunner::class)
class ReplyWallAndTeamChatTest {

    @Before
    fun setUp() = UikitScreens.signIn().also { DemoCache.setContext(app) }

    @After
    fun tearDown() = UikitScreens.resetRx()

    /**
     * Creates t100 with the arguments "Design" and "me", then adds the peer as a Normal member;
     * every team test calls this first.
     */
    private fun team() {
        TeamService.createTeam("t100", "Design", "me")
        TeamService.addMember("t100", "peer", TeamMemberType.Normal)
    }

    /**
     * Starts the team session through SessionHelper, picks up the started TeamMessageActivity and
     * waits with chatIdle before returning it.
     */
    private fun openTeam(): Activity {
        SessionHelper.startTeamSession(app, "t100")
        return next(TeamMessageActivity::class.java).also { idle() }
    }

    @Test
    fun replyWallShowsItsThreadAndSendsAReplyOnce() {
        NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "Lunch at noon?"))
        val thread = NimServer.session("peer", SessionTypeEnum.P2P).last()
        for (text in listOf("I'm in", "Bring snacks"))
            // Both replies are tied to the thread message through setThreadOption.
            NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, text).apply { setThreadOption(thread) })
        // The P2P chat is opened before the wall, so the later counts can check what reaches the
        // chat below.
        val chat = openP2P()

        // The route carries the account, the session type, a default customization, and the thread
        // message as both anchor and threadMsg.
        ARouter.getInstance().build(RouterPath.CHAT_REPLY_WALL)
            .withString("account", "peer").withSerializable("type", SessionTypeEnum.P2P)
            .withSerializable("customization", SessionCustomization())
            .withSerializable("anchor", thread).withSerializable("threadMsg", thread)
            .navigation(app)
        val wall = next(ReplyWallMessageActivity::class.java).also { idle() }
        val texts = listTexts(wall)
        // The thread and each reply must appear exactly once on the wall, giving counts of 1, 1,
        // 1.
        assertEquals(listOf(1, 1, 1), listOf("Lunch at noon?", "I'm in", "Bring snacks").map { t -> texts.count { it == t } })

        views(wall.window.decorView, EditText::class.java).first().setText("On my way")
        // Sends with the first Button whose text is the send label.
        views(wall.window.decorView, Button::class.java).first { it.text == "发送" }.performClick()
        idle()
        // single fails if the reply was stored more than once, so the send happened exactly once.
        val reply = NimServer.session("peer", SessionTypeEnum.P2P).single { it.content == "On my way" }
        // The stored reply's threadMsgIdClient must be the thread's uuid.
        assertEquals(thread.uuid, reply.threadOption.threadMsgIdClient)
        assertEquals(1, listTexts(chat).count { it == "On my way" })

        // A resend goes to the IM again but is not added to the chat below a second time.
        val fragment = (wall as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<ReplyWallMessageFragment>().single()
        // Resends the stored reply through the fragment with true; the chat's count must stay at
        // 1.
        fragment.sendMessage(reply, true)
        idle()
        assertEquals(1, listTexts(chat).count { it == "On my way" })
    }

    @Test
    fun replyWallOnTopShowsTheNextThreadItIsStartedFor() {
        val threads = listOf("Lunch at noon?", "Movie tonight?").map {
            NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, it))
            NimServer.session("peer", SessionTypeEnum.P2P).last()
        }
        // Starts a wall from the given activity for thread i, passing it as both anchor and thread
        // with false, and returns the intent the shadow caught.
        val start = { from: Activity, i: Int ->
            ReplyWallMessageActivity.start(from, "peer", SessionTypeEnum.P2P, SessionCustomization(), threads[i], threads[i], false)
            shadowOf(from).nextStartedActivity
        }
        // The first wall is built for thread 0 and kept as a controller so a new intent can be
        // delivered to it.
        val wall = Robolectric.buildActivity(ReplyWallMessageActivity::class.java, start(UikitScreens.host(), 0)).setup()
        idle()
        // newIntent hands the same activity the intent for thread 1.
        wall.newIntent(start(wall.get(), 1))
        idle()
        val texts = listTexts(wall.get())
        // Thread 0 shows 0 times and thread 1 once, so the wall switched to the new thread instead
        // of adding to the old one.
        assertEquals(listOf(0, 1), threads.map { t -> texts.count { it == t.content } })
    }

    /** Team t100 with the peer's "Ship on Friday" pointed at, in the team's extension and the backend's point list. */
    private fun pointAtPeersMessage() {
        team()
        NimServer.sendAs("peer", MessageBuilder.createTextMessage("t100", SessionTypeEnum.Team, "Ship on Friday"))
        val pinned = NimServer.session("t100", SessionTypeEnum.Team).last()
        // The point record holds the message's serverId, uuid, sender, time, an update time of 5
        // and imCode.
        val point = """{"sId":${pinned.serverId},"cId":"${pinned.uuid}","msgFrom":"peer","msgTime":${pinned.time},"time":5,"imCode":"peer"}"""
        // The team's extServer gets {"point": ...} with the record as a string value, not as a
        // nested object.
        NimServer.teams["t100"]!!.extServer = org.json.JSONObject().put("point", point).toString()
        // The point list reply names the same uuid with updateTime 5, matching the record's time.
        answers["point/list"] = """{"code":0,"msg":"ok","data":{"pointList":[{"messageIdClient":"${pinned.uuid}","updateTime":5}]}}"""
    }

    @Test
    fun teamPointBarShowsWhoPointedAtWhichMessage() {
        pointAtPeersMessage()
        // My member extension is set to an empty map here. The next test leaves it unset, so the
        // bar is checked both ways.
        NIMClient.getService(TeamService::class.java).updateMyMemberExtension("t100", HashMap())

        val bar = openTeam().findViewById<TeamPointView>(R.id.messageTeamPointView)
        // The bar shows the sender's display name rather than the account "peer" stored in the
        // point.
        assertEquals("Pei Er", bar.findViewById<TextView>(R.id.messageTeamPointName).text.toString())
        assertEquals("Ship on Friday", bar.findViewById<TextView>(R.id.messageTeamPointContent).text.toString())
        assertTrue(bar.hasNameAndContent())
    }

    @Test
    fun teamPointBarShowsForAMemberWithoutExtension() {
        pointAtPeersMessage()

        // With no member extension set, the bar must still show the pointed message's content.
        val bar = openTeam().findViewById<TeamPointView>(R.id.messageTeamPointView)
        assertEquals("Ship on Friday", bar.findViewById<TextView>(R.id.messageTeamPointContent).text.toString())
    }

    @Test
    fun receiptCountShowsAndOpensItsDetail() {
        team()
        NIMClient.getService(MsgService::class.java)
            .sendMessage(MessageBuilder.createTextMessage("t100", SessionTypeEnum.Team, "read by noon").apply { setMsgAck() }, false)
        val session = openTeam()
        val list = session.findViewById<RecyclerView>(R.id.messageListView)
        UikitScreens.layOut(list)
        // Exactly one TextView shows the count of one unread member, and tapping it starts the
        // detail for a result.
        views(list, TextView::class.java).single { it.text.toString() == "1人未读" }.performClick()
        val detail = shadowOf(session).nextStartedActivityForResult
        assertEquals(AckMsgInfoActivity::class.java.name, detail.intent.component!!.className)
        val ack = Robolectric.buildActivity(AckMsgInfoActivity::class.java, detail.intent).setup().get()
        idle()
        val tabs = ack.findViewById<TabLayout>(R.id.tabLayout)
        // The detail's tabs read Read(0) and Unread(1), matching the one unread member.
        assertEquals(listOf("Read(0)", "Unread(1)"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun teamHistoryPullKeepsTheMessagesItCanRead() {
        team()
        NimServer.sendAs("peer", MessageBuilder.createTextMessage("t100", SessionTypeEnum.Team, "Kickoff at ten"))
        val sent = NimServer.session("t100", SessionTypeEnum.Team).last()
        // The readable entry is the stored message converted back to JSON by NimMsgDataUtil.
        val readable = org.json.JSONObject().put("messageJsonStr", NimMsgDataUtil.getInstance().convertMsgToJsonStr(sent))
        val unreadable = org.json.JSONObject().put("messageJsonStr", "not json")
        // The unreadable entry is listed first, so a failed parse must not stop the entries after
        // it.
        answers["bigTeam/getHistory"] = """{"code":0,"msg":"ok","data":{"list":[$unreadable,$readable]}}"""

        // blockingGet waits for the pull to complete, and only the readable message must be
        // returned, by its uuid.
        val pulled = AllMemberTeamHelper.instance.pullRecentMsgFromServer("t100").blockingGet()
        assertEquals(listOf(sent.uuid), pulled.map { it.uuid })
    }
}
