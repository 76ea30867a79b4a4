package com.netease.nim.uikit

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixratro.aigcstar.tata.JsSide
import com.ixratro.aigcstar.tata.MainActivity
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.rn.NimInIt
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the screen tests start from: the backend on loopback (one per test JVM, as the app keeps its backend
 * service per process) answering what each test puts in [answers] and naming the [people] asked for, Rx on the calling thread;
 * for the IM screens, "me" signed in to the IM stand-in with "peer" known, through the UI kit or as JS does.
 */
object UikitScreens {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** What the loopback backend answers, by the end of a request's path (query left off); other paths get code 0, empty data. */
    val answers = linkedMapOf<String, String>()

    /** Whom sessionInfo/list names where [answers] has nothing for it (account to its JSON): only those a request asks for. */
    val people = linkedMapOf("peer" to """{"accid":"peer","name":"Pei Er"}""")

    /** Every request the backend has received, in order. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()

    private val server: MockWebServer by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests += request
                    val path = request.path!!.substringBefore('?')
                    answers.entries.lastOrNull { path.endsWith(it.key) }?.let { return MockResponse().setBody(it.value) }
                    if (path.endsWith("sessionInfo/list")) {
                        val asked = JSONObject(request.body.clone().readUtf8()).getJSONArray("imCodeList")
                        return MockResponse().setBody("""{"code":0,"msg":"ok","data":[${(0 until asked.length()).mapNotNull { people[asked.getString(it)] }.joinToString(",")}]}""")
                    }
                    return MockResponse().setBody("""{"code":0,"msg":"ok","data":{}}""")
                }
            }
            start()
        }
    }

    /** The body of the last request whose path ends with [pathEnd]. */
    fun body(pathEnd: String): String = requests.last { it.path!!.substringBefore('?').endsWith(pathEnd) }.body.clone().readUtf8()

    /** The app's backend host setting names the loopback server (before the Application starts, if it asks the backend at once). */
    fun hostSetting() {
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
    }

    /** The app's backend is the loopback one, its config set, Rx on the calling thread. */
    fun backend() {
        hostSetting()
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    fun signIn() {
        imServer()
        NimUIKit.init(app, UIKitOptions())
        NimUIKit.login(LoginInfo("me", "t1"), null)
    }

    /** "me" signed in as the app does it: JS's imInit and imLogin through nativeMethod. */
    fun signInFromJs() {
        imServer()
        NimInIt.init(app, "", "", MainActivity::class.java) {}
        val js = JsSide()
        js.resolved("imInit", "yxAppKey", "key", "yxUserId", "me", "imToken", "t1", "antiSpamAdSubLabels", "")
        js.resolved("imLogin", "yxUserId", "me", "imToken", "t1")
    }

    private fun imServer() {
        backend()
        NimServer.reset()
        NimServer.registerAccount("me", "t1")
        NimServer.registerAccount("peer", "t2")
    }

    fun resetRx() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper a second on: a chat screen sets its list's adapter 400 ms after it opens. */
    fun chatIdle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The chat with "peer" as NimUIKit.startP2PSession opens it, its list bound. */
    fun openP2P(): P2PMessageActivity {
        NimUIKit.startP2PSession(app, "peer")
        return next(P2PMessageActivity::class.java).also { chatIdle() }
    }

    /** What the message list (messageListView) of [activity] shows, laid out. */
    fun listTexts(activity: Activity): List<String> {
        val list = activity.findViewById<View>(R.id.messageListView)
        layOut(list)
        return views(list, TextView::class.java).map { it.text.toString() }
    }

    /** The activity the code just started, built from the intent it made. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList()

    /** The warning SmartRefreshLayout draws, as a TextView it adds when attached, if it holds no list. */
    fun refreshWarnings(root: View) = views(root, TextView::class.java).map { it.text.toString() }.filter { "SmartRefreshLayout" in it }

    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }
}
