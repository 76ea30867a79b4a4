package com.netease.nim.uikit

import android.app.Activity
import android.app.Application
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST

/**
 * The chat screens against the in-memory IM server: a P2P screen opened by NimUIKit.startP2PSession
 * sends what is typed into its input panel and binds it with the text holder; the peer's read
 * receipt marks it read and the peer's revoke takes its message out of the list; a team screen
 * shows its team.
 */
@RunWith(RobolectricTestRunner::class)
class SessionScreenTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path!!.endsWith("sessionInfo/list")) """{"code":"0","msg":"ok","data":[{"accid":"peer","name":"Peer"}]}"""
                else """{"code":"0","msg":"ok","data":{}}""")
        }
        server.start()
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        NimServer.reset()
        NimServer.registerAccount("me", "t1")
        NimServer.registerAccount("peer", "t2")
        DemoCache.setContext(app)
        NimUIKit.init(app, UIKitOptions())
        NimUIKit.login(LoginInfo("me", "t1"), null)
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
        server.shutdown()
    }

    private fun openP2P(): Activity {
        NimUIKit.startP2PSession(app, "peer")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(P2PMessageActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList()

    private fun messageList(activity: Activity): RecyclerView = activity.findViewById(R.id.messageListView)

    private fun listTexts(activity: Activity): List<String> {
        val list = messageList(activity)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return views(list, TextView::class.java).map { it.text.toString() }
    }

    private fun send(activity: Activity, text: String) {
        views(activity.window.decorView, EditText::class.java).first().setText(text)
        views(activity.window.decorView, Button::class.java).first { it.text == "发送" }.performClick()
        idle()
    }

    @Test
    fun typedTextIsSentAndBoundByTheTextHolder() {
        val activity = openP2P()
        send(activity, "hello peer")
        listTexts(activity)
        val body = messageList(activity).findViewById<TextView>(R.id.nim_message_item_text_body)
        assertEquals("hello peer", body.text.toString())
        assertEquals("hello peer", NimServer.session("peer", SessionTypeEnum.P2P).last().content)
    }

    @Test
    fun peerReceiptMarksTheSentMessageRead() {
        val activity = openP2P()
        send(activity, "read me")
        assertFalse(listTexts(activity).contains("已读"))
        val sent = NimServer.session("peer", SessionTypeEnum.P2P).last()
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
        NimServer.revoke(received.uuid)
        NimServer.emit("revokeMessage", RevokeMsgNotification(received))
        idle()
        assertFalse(listTexts(activity).contains("oops"))
    }

    @Test
    fun teamScreenShowsItsTeam() {
        TeamService.createTeam("t100", "Design", "me")
        TeamService.addMember("t100", "peer", com.netease.nimlib.sdk.team.constant.TeamMemberType.Normal)
        TeamMessageActivity.start(app, "t100", null, null)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(TeamMessageActivity::class.java, intent).setup().get()
        idle()
        assertFalse(activity.isFinishing)
        assertTrue(views(activity.window.decorView, TextView::class.java).any { it.text.toString() == "Design" })
    }
}
