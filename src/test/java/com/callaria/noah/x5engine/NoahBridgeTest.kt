/*
 * Robolectric tests of the hybrid web bridge on the system WebView. A page first obtains a numeric
 * secret through a prompt call, then calls plugin actions through the exposed JavaScript
 * interface, passing that secret. Immediate answers come back as the return value of exec. Answers
 * sent later through the manager are evaluated as JavaScript in the page. Intercepted navigation
 * consults the plugins' URL hook, and a call with a wrong secret throws. The plugin under test
 * reaches its container only through the container's Handler, which these tests capture.
 */
package com.callaria.noah.x5engine

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.callaria.noah.NoahManager
import com.callaria.noah.bridge.ExposedJsApi
import com.callaria.noah.core.NoahPreferences
import com.callaria.noah.plugin.NoahPlugin
import com.ixtavan.tata.common.webbrowser.hybrid.GTNoahContext
import com.ixtavan.tata.common.webbrowser.hybrid.INoahContainer
import com.ixtavan.tata.common.webbrowser.hybrid.plugins.GTCommonHeaderPlugin
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class NoahBridgeTest {
    private val messages = mutableListOf<Message>()
    /**
     * Each message is copied with Message.obtain because the looper recycles the original after
     * handleMessage returns.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            messages.add(Message.obtain(msg))
        }
    }
    /**
     * The dynamic proxy answers only getHandler; every other container method returns null.
     */
    private val container = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(INoahContainer::class.java)) { _, m, _ ->
        if (m.name == "getHandler") handler else null
    } as INoahContainer

    private fun page(): Pair<NoahManager, X5WebViewEngine> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val noahManager = NoahManager.getDefault(activity)
        noahManager.init(GTNoahContext(activity, ""), listOf(GTCommonHeaderPlugin(container)), NoahPreferences(), null)
        return noahManager to noahManager.engine as X5WebViewEngine
    }

    /** The page asks for the secret with prompt(), as the bridge script does. */
    private fun secret(engine: X5WebViewEngine): Int {
        var answer: String? = null
        val result = object : JsPromptResult {
            override fun confirm(value: String) { answer = value }
            override fun confirm() {}
            override fun cancel() {}
        }
        // The prompt carrying the noah_init: default must be intercepted, so onJsPrompt returns
        // true and confirms the secret as a decimal string.
        assertTrue(X5WebChromeClient(engine).onJsPrompt(engine.webView, "https://page", "", "noah_init:", result))
        return answer!!.toInt()
    }

    @Test
    fun pageCallReachesThePluginAndTheAnswerReachesTheCallback() {
        val (noahManager, engine) = page()
        val systemView = engine.webView.view as android.webkit.WebView
        // The engine's view is cast to the system WebView, whose shadow gives back the object
        // registered under the interface name.
        val api = shadowOf(systemView).getJavascriptInterface(X5WebViewEngine.JS_INTERFACE_NAME) as ExposedJsApi
        val secret = secret(engine)

        // setTitle reaches GTCommonHeaderPlugin, which posts the title to the container
        api.exec(secret, "gtcommonheader", "setTitle", "cb1", "[\"{\\\"title\\\":\\\"Hello\\\"}\"]")
        // Idling the main looper delivers the plugin's posted message before the assertions run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(INoahContainer.MESSAGE_SET_TITLE, messages.single().what)
        assertEquals("Hello", messages.single().obj)

        // an action the plugin does not know is answered to the page's callback at once
        val answer = api.exec(secret, "gtcommonheader", "nope", "cb2", "[]")
        // The unknown action is answered synchronously as a callback script for cb2, whose first
        // argument starts with code 7.
        assertTrue(answer, answer.startsWith("noah.callbackFromNative('cb2',true,1,[{\"code\":7"))

        // a later answer (outside the call) is evaluated in the page
        noahManager.sendPluginResult(com.callaria.noah.plugin.PluginResult(com.callaria.noah.plugin.PluginResult.Status.OK, "late"), "cb3")
        // The late result is evaluated on the main looper, so it is visible only after idling. The
        // expected script names cb3 and wraps the message in a one-element array.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("noah.callbackFromNative('cb3',true,1,[\"late\"],false);\n", shadowOf(systemView).lastEvaluatedJavascript)
    }

    @Test
    fun navigationAsksThePluginsOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val asked = mutableListOf<String>()
        val router = object : NoahPlugin() {
            override fun getServiceName() = "router"
            override fun onOverrideUrlLoading(url: String): Boolean {
                asked += url
                return true
            }
        }
        val noahManager = NoahManager.getDefault(activity)
        noahManager.init(GTNoahContext(activity, ""), listOf(router), NoahPreferences(), null)
        val engine = noahManager.engine as X5WebViewEngine

        // The plugin's true becomes the client's answer, and the URL must have been offered
        // exactly once.
        assertTrue(X5WebViewClient(engine).shouldOverrideUrlLoading(engine.webView, "https://page/next"))
        assertEquals(listOf("https://page/next"), asked)
    }

    @Test(expected = IllegalAccessException::class)
    fun callWithoutTheSecretIsRefused() {
        val (_, engine) = page()
        val api = shadowOf(engine.webView.view as android.webkit.WebView).getJavascriptInterface(X5WebViewEngine.JS_INTERFACE_NAME) as ExposedJsApi
        secret(engine)
        // The secret is fetched first so that the bridge is initialised, then a different number
        // is passed, and exec must throw IllegalAccessException.
        api.exec(12345, "gtcommonheader", "setTitle", "cb1", "[]")
    }
}
