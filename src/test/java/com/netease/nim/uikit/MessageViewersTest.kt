package com.netease.nim.uikit

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.provider.IMessageHelperProvider
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity
import com.netease.nim.uikit.business.zoom.MessageZoomCopyActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
 * The screens that show messages of a session: the picture viewer opens on the picture it is given
 * among the session's pictures; the zoomed copy shows the message's text; the jump from a search
 * result (the message helper route) shows the found message in its context.
 */
@RunWith(RobolectricTestRunner::class)
class MessageViewersTest {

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

    private fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun texts(root: View): List<String> =
        if (root is TextView) listOf(root.text.toString())
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()

    private fun fromPeer(build: () -> com.netease.nimlib.sdk.msg.model.IMMessage) =
        NimServer.sendAs("peer", build()).let { NimServer.session("peer", SessionTypeEnum.P2P).last() }

    @Test
    fun pictureViewerOpensOnTheGivenPicture() {
        val dir = Files.createTempDirectory("pics").toFile()
        fromPeer { MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "a.jpg").apply { writeText("a") }) }
        fromPeer { MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "between") }
        val second = fromPeer { MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "b.jpg").apply { writeText("b") }) }
        WatchMessagePictureActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), second)
        val viewer = next(WatchMessagePictureActivity::class.java)
        val pager = viewer.findViewById<ViewPager>(R.id.view_pager_image)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun zoomedCopyShowsTheMessageText() {
        MessageZoomCopyActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), "call me at 5 pm", false)
        val zoom = next(MessageZoomCopyActivity::class.java)
        assertFalse(zoom.isFinishing)
        assertEquals("call me at 5 pm", zoom.findViewById<TextView>(R.id.zoomCopyText).text.toString())
    }

    @Test
    fun searchResultJumpShowsTheMessageInContext() {
        fromPeer { MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "older") }
        val found = fromPeer { MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "the one") }
        fromPeer { MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "newer") }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = ARouter.getInstance().build("/message/message_helper").navigation() as IMessageHelperProvider
        helper.viewContextualInformation(host, "peer", SessionTypeEnum.P2P.value, found.uuid, found.time)
        val result = next(SearchSessionResultActivity::class.java)
        val list = result.findViewById<RecyclerView>(R.id.rv_msg_history)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val shown = texts(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("older", "the one", "newer")))
    }
}
