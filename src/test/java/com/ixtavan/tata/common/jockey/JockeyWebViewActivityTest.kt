/*
 * Opens JockeyWebViewActivity as its route callers do and checks how its JSBridgeWebView handles
 * traffic from the page. The open helper builds the activity with the url and showMoreView extras,
 * reads the private webView field declared on WebBrowserActivity, and checks that the url was
 * loaded. Tests cover bridge calls answered to a page callback, jockey URLs caught by the
 * WebViewClient, and links handed on to the page's client. They also cover multi-file chooser
 * results and which hosts receive the user's token or an authorization code. setUp gives AppConfig
 * the version the getVersionName answer must carry.
 */
package com.ixtavan.tata.common.jockey

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.webbrowser.WebBrowserActivity
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.BackendEnv
import com.netease.nim.uikit.UikitScreens
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JockeyWebViewActivityTest {
    private val url = "https://pages.example.test/notes"

    @Before
    fun setUp() {
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
    }

    @After
    fun tearDown() {
        // Calls resetRx after each test, as the tests that use UikitScreens setups need.
        UikitScreens.resetRx()
    }

    /** Opens the page with the extras its callers put on the route /common/jockey_webview. */
    private fun open(): Pair<JockeyWebViewActivity, JSBridgeWebView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), JockeyWebViewActivity::class.java)
            .putExtra("showMoreView", false).putExtra("url", url)
        val activity = Robolectric.buildActivity(JockeyWebViewActivity::class.java, intent).setup().get()
        // The field is declared on the superclass WebBrowserActivity, so it is looked up there and
        // made accessible.
        val webView = WebBrowserActivity::class.java.getDeclaredField("webView")
            .apply { isAccessible = true }.get(activity) as JSBridgeWebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        return activity to webView
    }

    @Test
    fun bridgeCallReachesItsHandlerAndTheAnswerReachesThePageCallback() {
        val (_, webView) = open()
        val bridge = shadowOf(webView).getJavascriptInterface(JSBridgeWebView.INTERFACE_NAME)
        bridge.javaClass.getMethod("notice", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"handlerName":"getVersionName","data":{},"callbackId":"cb_1"}""")
        // Drains the main looper so the handler has run and the reply script has been evaluated.
        shadowOf(Looper.getMainLooper()).idle()

        val js = shadowOf(webView).lastEvaluatedJavascript
        // The reply argument is a quoted JSON string. Wrapping it in {"m": ...} unescapes it, and
        // that text is then parsed as the message.
        val message = JSONObject(JSONObject("{\"m\":" + js.substringAfter("(").substringBeforeLast(")") + "}").getString("m"))
        assertEquals("cb_1", message.getString("responseId"))
        // 5.4.0 is the version set in setUp.
        assertEquals("5.4.0", message.getJSONObject("responseData").getString("versionName"))
    }

    @Test
    fun jockeyEventsFromThePageReachTheirHandlersAndOtherUrlsThePagesClient() {
        val (activity, webView) = open()
        // The client Robolectric recorded on the view, fed URLs directly as if the page navigated.
        val client = shadowOf(webView).webViewClient

        // the page takes its back button over: back goes to the page, which stays open
        assertTrue(client.shouldOverrideUrlLoading(webView, "jockey://handleBackEventByH5?{\"url\":\"$url\"}"))
        // With the page holding back, back is sent to the page as a getPageBack trigger, and the
        // activity stays open.
        activity.onBackPressed()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("Jockey.trigger(\"getPageBack\""))
        assertFalse(activity.isFinishing)

        // a tel: link goes on to the page's own client, which opens the dialer
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"))
        // The dial intent the page's client started, as recorded by the activity's shadow.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)

        // the page's setPageBack with BackType 1 (close) closes it
        assertTrue(client.shouldOverrideUrlLoading(webView, "jockey://setPageBack?{\"BackType\":1}"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun filesPickedTogetherAllReachThePage() {
        val (activity, webView) = open()
        var delivered: List<Uri>? = null
        // Robolectric's shadow gives access to the chrome client set on the view. The callback
        // keeps whatever list of URIs reaches the page.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { delivered = it?.toList() }, null)
        // The chooser was started for a result. Answering that same intent routes the result back
        // to the callback.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val first = Uri.parse("content://media/external/images/1")
        val second = Uri.parse("content://media/external/images/2")
        val picked = Intent().setData(first)
        // Two picks travel in clipData, and the first is also the data URI. Both must arrive, once
        // each and in order.
        picked.clipData = ClipData.newRawUri("files", first).apply { addItem(ClipData.Item(second)) }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked)
        assertEquals(listOf(first, second), delivered)
    }

    @Test
    fun shimoLoginLinkCarriesTheUsersTokenOnlyToTheAppsOwnHost() {
        // Backend host settings and a known token for the header checks below.
        UikitScreens.hostSetting()
        AuthManager.getInstance().accessToken = "tok"
        val (_, webView) = open()
        val client = shadowOf(webView).webViewClient

        // The same path on the page's host, which is not the backend's.
        client.shouldOverrideUrlLoading(webView, "https://pages.example.test/eiThird/admin/shimo/login")
        // That link got no Authorization header.
        assertNull(shadowOf(webView).lastAdditionalHttpHeaders?.get("Authorization"))

        // The same path on the backend's apiUrl host.
        val own = BackendEnv.getInstance().HOST.apiUrl + "eiThird/admin/shimo/login"
        assertTrue(client.shouldOverrideUrlLoading(webView, own))
        // The link is loaded with admin/ removed from its path, and with the token as the
        // Authorization header.
        assertEquals(own.replace("admin/", ""), shadowOf(webView).lastLoadedUrl)
        assertEquals("tok", shadowOf(webView).lastAdditionalHttpHeaders["Authorization"])
    }

    @Test
    fun authCodeIsAppendedOnlyToARedirectOnTheAppsOwnHost() {
        UikitScreens.backend()
        // authorizationCode/create answers code-42, the code expected on the redirect.
        UikitScreens.answers["authorizationCode/create"] = """{"code":"0","msg":"ok","data":"code-42"}"""
        val (_, webView) = open()
        val client = shadowOf(webView).webViewClient

        // A redirect to the page's host, not the backend's, loads nothing. The last loaded url is
        // still the opened page.
        client.shouldOverrideUrlLoading(webView, "lingxi-internal://auth?redirectUri=" + Uri.encode("https://pages.example.test/cb"))
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        val own = BackendEnv.getInstance().HOST.apiUrl + "cb"
        client.shouldOverrideUrlLoading(webView, "lingxi-internal://auth?redirectUri=" + Uri.encode(own))
        // A redirect on the backend's host is loaded with authorizationCode appended as its query.
        assertEquals("$own?authorizationCode=code-42", shadowOf(webView).lastLoadedUrl)
    }
}
