/*
 * Opens NoahWebViewActivity and follows its NoahManager, found by reflection, through the X5
 * engine down to the system WebView. The test then plays the page's side of the bridge: a prompt
 * with default "noah_init:" yields a secret, and each exec on the JS interface carries that
 * secret, a service, an action, callback id cb9 and JSON args. The tests check the account
 * plugin's immediate answer, the loading view toggled by notifyPage, an image downloaded into the
 * album, and the camera privilege reply evaluated as JavaScript.
 */
package com.ixtavan.tata.common.webbrowser.hybrid

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import com.callaria.noah.NoahManager
import com.callaria.noah.bridge.ExposedJsApi
import com.callaria.noah.x5engine.X5WebChromeClient
import com.callaria.noah.x5engine.X5WebViewEngine
import com.ixtavan.tata.library.config.AppConfig
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import com.ixtavan.tata.library.base.StateFrameLayout
import com.netease.nim.uikit.UikitScreens.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NoahWebViewActivityTest {
    private lateinit var activity: NoahWebViewActivity

    /** Opens the page and returns the bridge's exec as the page's script calls it, answering to callback cb9. */
    private fun open(url: String): (String, String, String) -> String {
        val app = RuntimeEnvironment.getApplication()
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        // the extra GTRouterPlugin.openWindow puts on the route /common/noah_webview
        val intent = Intent(app, NoahWebViewActivity::class.java).putExtra(NoahWebViewActivity.URL, url)
        activity = Robolectric.buildActivity(NoahWebViewActivity::class.java, intent).setup().get()
        val noah = NoahWebViewActivity::class.java.getDeclaredField("noahManager")
            .apply { isAccessible = true }.get(activity) as NoahManager
        val engine = noah.engine as X5WebViewEngine
        val x5View = engine.view as com.tencent.smtt.sdk.WebView
        val systemView = x5View.view as android.webkit.WebView
        // Idles the main looper so a page load posted there runs before lastLoadedUrl is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url, shadowOf(systemView).lastLoadedUrl)

        // the bridge script first asks for the secret with prompt(), then calls exec on the interface
        var secret: String? = null
        // The arguments are view, url, message "" and default value "noah_init:". The secret comes
        // back through confirm(value).
        X5WebChromeClient(engine).onJsPrompt(x5View, url, "", "noah_init:", object : JsPromptResult {
            override fun confirm(value: String) { secret = value }
            override fun confirm() {}
            override fun cancel() {}
        })
        val api = shadowOf(systemView).getJavascriptInterface(X5WebViewEngine.JS_INTERFACE_NAME) as ExposedJsApi
        // secret!! throws if the prompt was never confirmed, and toInt throws if the secret is not
        // numeric.
        return { service, action, args -> api.exec(secret!!.toInt(), service, action, "cb9", args) }
    }

    @Test
    fun pageOpensItsUrlAndAnAccountCallIsAnsweredToThePageCallback() {
        val answer = open("https://hybrid.example.test/home")("gtaccount", "getUserCommonInfo", "[]")

        // GTAccountPlugin answers at once with the user's fields, which goes back to callback cb9
        assertTrue(answer, answer.startsWith("noah.callbackFromNative('cb9',true,1,"))
        // The text between "true,1," and ",false)" is a JSON array whose first element is the user
        // object as a string.
        val user = JSONObject(JSONArray(answer.substringAfter("true,1,").substringBeforeLast(",false)")).getString(0))
        assertTrue(user.has("name") && user.has("displayNumber"))
    }

    @Test
    fun pageLoadingNotifiedByThePageShowsAndHidesTheLoadingView() {
        val exec = open("https://hybrid.example.test/form")
        // Exactly one StateFrameLayout must be in the window.
        val status = views(activity.window.decorView, StateFrameLayout::class.java).single()

        // "1" shows the loading view and "0" hides it. Each change is visible right after exec
        // returns.
        exec("gtpage", "notifyPage", """[{"loading":{"show":"1"}}]""")
        assertTrue(status.isLoading())
        exec("gtpage", "notifyPage", """[{"loading":{"show":"0"}}]""")
        assertFalse(status.isLoading())
    }

    @Test
    fun imageThePageSavesIsDownloadedAndPutInTheAlbum() {
        // Serves three bytes as the image.
        val server = MockWebServer().apply { enqueue(MockResponse().setBody(Buffer().write(byteArrayOf(1, 2, 3)))); start() }
        val exec = open("https://hybrid.example.test/poster")
        exec("gtcamera", "saveImageToAlbum", """[{"imageURL":"${server.url("/poster.png")}"}]""")

        val album = shadowOf(activity.contentResolver)
        // Waits up to 100 rounds of idle plus 100 ms for the insert, because the download runs off
        // the main thread.
        repeat(100) { if (album.insertStatements.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }
        assertEquals("/poster.png", server.takeRequest(5, TimeUnit.SECONDS)?.path)
        val saved = album.insertStatements.single().contentValues
        assertTrue(saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("DCIM/"))
        // Reached only if the asserts pass, so a failure leaves this server running.
        server.shutdown()
    }

    @Test
    fun pageAskingForAGrantedCameraIsToldItHasThePrivilege() {
        // Granted before the activity opens, so the check sees the camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val exec = open("https://hybrid.example.test/scan")
        exec("gtcamera", "checkIndicatePrivilege", """[{"type":"camera"}]""")
        // Lets the posted reply be evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Repeats the reflection path from open, because open returns only the exec closure.
        val noah = NoahWebViewActivity::class.java.getDeclaredField("noahManager")
            .apply { isAccessible = true }.get(activity) as NoahManager
        val systemView = ((noah.engine as X5WebViewEngine).view as com.tencent.smtt.sdk.WebView).view as android.webkit.WebView
        val js = shadowOf(systemView).lastEvaluatedJavascript
        // The reply is a call to getNativeAuthorityCallback with privilege true.
        assertTrue(js, js.contains("getNativeAuthorityCallback({\"privilege\":true})"))
    }
}
