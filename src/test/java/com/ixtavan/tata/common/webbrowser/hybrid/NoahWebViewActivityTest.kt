package com.ixtavan.tata.common.webbrowser.hybrid

import android.content.Intent
import android.os.Looper
import com.callaria.noah.NoahManager
import com.callaria.noah.bridge.ExposedJsApi
import com.callaria.noah.x5engine.X5WebChromeClient
import com.callaria.noah.x5engine.X5WebViewEngine
import com.ixtavan.tata.library.config.AppConfig
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoahWebViewActivityTest {
    @Test
    fun pageOpensItsUrlAndAnAccountCallIsAnsweredToThePageCallback() {
        val app = RuntimeEnvironment.getApplication()
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        val url = "https://hybrid.example.test/home"
        // the extra GTRouterPlugin.openWindow puts on the route /common/noah_webview
        val intent = Intent(app, NoahWebViewActivity::class.java).putExtra(NoahWebViewActivity.URL, url)
        val activity = Robolectric.buildActivity(NoahWebViewActivity::class.java, intent).setup().get()
        val noah = NoahWebViewActivity::class.java.getDeclaredField("noahManager")
            .apply { isAccessible = true }.get(activity) as NoahManager
        val engine = noah.engine as X5WebViewEngine
        val x5View = engine.view as com.tencent.smtt.sdk.WebView
        val systemView = x5View.view as android.webkit.WebView
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url, shadowOf(systemView).lastLoadedUrl)

        // the bridge script first asks for the secret with prompt(), then calls exec on the interface
        var secret: String? = null
        X5WebChromeClient(engine).onJsPrompt(x5View, url, "", "noah_init:", object : JsPromptResult {
            override fun confirm(value: String) { secret = value }
            override fun confirm() {}
            override fun cancel() {}
        })
        val api = shadowOf(systemView).getJavascriptInterface(X5WebViewEngine.JS_INTERFACE_NAME) as ExposedJsApi
        val answer = api.exec(secret!!.toInt(), "gtaccount", "getUserCommonInfo", "cb9", "[]")

        // GTAccountPlugin answers at once with the user's fields, which goes back to callback cb9
        assertTrue(answer, answer.startsWith("noah.callbackFromNative('cb9',true,1,"))
        val user = JSONObject(JSONArray(answer.substringAfter("true,1,").substringBeforeLast(",false)")).getString(0))
        assertTrue(user.has("name") && user.has("displayNumber"))
    }
}
