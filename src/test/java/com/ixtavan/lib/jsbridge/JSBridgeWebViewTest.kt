/*
 * Checks the native side of the WebView JS bridge in both directions. A handler is registered by
 * name. A page message is delivered by calling the bridge interface's notice method directly
 * through Robolectric's shadow. After the main looper runs, the handler must have received the
 * message's data. The page must also have been sent a script answering the message's callbackId
 * with the handler's result.
 */
package com.ixtavan.lib.jsbridge

import android.app.Activity
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JSBridgeWebViewTest {
    @Test
    fun pageMessageReachesTheNamedHandlerAndItsAnswerReachesThePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = JSBridgeWebView(activity)
        var received: Any? = null
        // Stores the data it got and answers at once through the callback.
        webView.registerHandler("getVersionName") { data, callback ->
            received = data
            callback.onResult(JSONObject().put("versionName", "1.0"))
        }
        val bridge = shadowOf(webView).getJavascriptInterface(JSBridgeWebView.INTERFACE_NAME)
        // the page posts its message on the JavaScript interface
        bridge.javaClass.getMethod("notice", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"handlerName":"getVersionName","data":{"a":1},"callbackId":"cb_7"}""")
        // Drains the main looper so work the bridge posted there, both the handler call and the
        // reply script, has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, (received as JSONObject).getInt("a"))
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("))
        // The script's argument is a JSON string literal holding the message. Wrapping it as {"m":
        // ...} lets JSONObject unescape it, and that text is then parsed again as the message.
        val message = JSONObject(js.substringAfter("(").substringBeforeLast(")").let { JSONObject("{\"m\":$it}").getString("m") })
        // The reply's responseId is the page's callbackId, which is how the page finds its
        // callback.
        assertEquals("cb_7", message.getString("responseId"))
        assertEquals("1.0", message.getJSONObject("responseData").getString("versionName"))
    }
}
