package com.netease.nim.uikit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.common.ui.dialog.MsgForwardDialog
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The composer's file action of a P2P session (SessionHelper's customization) sends the picked file
 * through the SDK; the forward confirmation previews the message for its recipient and hands back
 * what was typed on its message board.
 */
@RunWith(RobolectricTestRunner::class)
class ComposerAndForwardTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    companion object {
        /** One backend for the class (the app keeps its backend service per process); it knows no one. */
        val server: MockWebServer by lazy {
            MockWebServer().apply {
                dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
                    override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setBody("""{"code":0,"msg":"ok","data":[]}""")
                }
                start()
            }
        }
    }

    @Before
    fun setUp() {
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        NimServer.reset()
        NimServer.registerAccount("me", "t1")
        NimServer.registerAccount("peer", "t2")
        NimUIKit.init(app, UIKitOptions())
        NimUIKit.login(LoginInfo("me", "t1"), null)
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList()

    @Test
    fun fileActionSendsThePickedFile() {
        SessionHelper.startP2PSession(app, "peer")
        val intent = shadowOf(app).nextStartedActivity
        val session = Robolectric.buildActivity(P2PMessageActivity::class.java, intent).setup().get().also { idle() }
        val label = session.getString(R.string.message_file)
        views(session.window.decorView, TextView::class.java).first { it.text.toString() == label }.performClick()
        val pick = shadowOf(session).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(Files.createTempDirectory("pick").toFile(), "plan.pdf").apply { writeText("plan") }
        shadowOf(session).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        val sent = NimServer.session("peer", SessionTypeEnum.P2P).filter { it.msgType == MsgTypeEnum.file }
        assertEquals(listOf("plan.pdf"), sent.map { (it.attachment as FileAttachment).displayName })
    }

    @Test
    fun forwardConfirmationPreviewsAndPassesTheBoardText() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val message = MessageBuilder.createTextMessage("peer", SessionTypeEnum.P2P, "see you at 5")
        val to = RecentPersonBean("peer", "<b>Pei Er</b>", null, RecentType.P2P, null, null)
        var passed: String? = null
        val dialog = MsgForwardDialog(host, listOf(message), listOf(to)).setOnClickButtonListener(object : MsgForwardDialog.OnClickButtonListener {
            override fun onPositiveClick(message: String) { passed = message }
            override fun onNegativeClick() {}
        })
        dialog.show()
        idle()
        val texts = views(dialog.window!!.decorView, TextView::class.java).map { it.text.toString() }
        assertEquals(listOf(true, true), listOf(texts.contains("Pei Er"), texts.contains("see you at 5")))
        dialog.findViewById<EditText>(R.id.message_board).setText("for you")
        dialog.findViewById<Button>(R.id.positive).performClick()
        assertEquals("for you", passed)
        assertFalse(dialog.isShowing)
    }
}
