/*
 * Checks two paths from native code to JS, with JsSide standing in for the JS runtime. Links
 * delivered to MainActivity, at launch and through newIntent, arrive as imToCustomRoute messages.
 * A network request made through TaTaRNUtils goes out as imFetchInfo and is completed by JS's
 * imFetchInfoRespose. Assertions read only the messages JsSide recorded, always the latest one of
 * a given method name.
 */
package com.ixratro.aigcstar.tata

import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.ixratro.aigcstar.tata.utils.providers.ImToRnProvider
import com.ixtavan.tata.common.utils.TaTaRNUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Links that open MainActivity, and native requests through the /app/imToRn route, as they reach JS.
 * WeChat's SDK classes carry no stack map frames, which the JVM refuses: instrumented, Robolectric writes them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactActivityDelegate::class], instrumentedPackages = ["com.facebook.react.ReactActivityDelegate", "com.tencent.mm.opensdk"])
class LinksToJsTest {
    private val js = JsSide()

    /**
     * Finds the latest message JS received under this method name and parses its JSON string
     * payload into a map. Gson turns every JSON number into a Double, which is why sessionType is
     * compared with 0.0 below. Returns null while no such message has arrived.
     */
    private fun params(method: String): Map<*, *>? =
        js.messages().lastOrNull { it.first == method }?.let { Gson().fromJson(it.second as String, Map::class.java) }

    @Test
    fun linksThroughMainActivityReachJsAsRoutes() {
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("yjtata://index?routeName=Mine"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        // Makes the activity the React context's current one before initSdk runs, so native code
        // that needs a page in front finds MainActivity.
        js.context.onHostResume(activity.get())
        // A null code means the promise was not rejected; isInit is then awaited because
        // initialisation completes later.
        assertEquals(null, js.call("initSdk").code)
        js.settle { activity.get().isInit }
        assertTrue(activity.get().isInit)
        // The launch link waits for the splash page, then goes to JS as an in-app route.
        assertNull(params("imToCustomRoute"))
        // Reporting the splash page releases the pending launch link. On the way, its scheme is
        // rewritten from yjtata to yjtataAction.
        js.module.nativeMethod("didLoadSplashPage", null, RecordingPromise())
        js.settle { params("imToCustomRoute") != null }
        assertEquals("yjtataAction://index?routeName=Mine", params("imToCustomRoute")!!["activityName"])

        // A push link while running: the click is reported and the session opened.
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("push://tata.push/link?sessionID=abc&sessionType=0&sendBatchId=9")))
        // Waits until the latest route is the push one; the earlier launch route has no sessionID
        // key.
        js.settle { params("imToCustomRoute")!!.containsKey("sessionID") }
        // sessionID and sessionType come from the push link's query, with sessionType read back as
        // the Double 0.0 after Gson. sendBatchId does not go into the route; it travels in the
        // push_click burying-point event.
        assertEquals(mapOf("nim" to "1", "sessionID" to "abc", "sessionType" to 0.0), params("imToCustomRoute"))
        assertEquals(mapOf("event" to "push_click", "params" to mapOf("sendBatchId" to "9")), params("reportBuryingPoint"))
    }

    @Test
    fun imToRnRouteCarriesANativeRequestToJsAndItsAnswerBack() {
        // The route must resolve to ImToRnProvider, the bridge this request travels through.
        assertTrue(ARouter.getInstance().build("/app/imToRn").navigation() is ImToRnProvider)
        var answer: Pair<Any?, String?>? = null
        // The callback stores the error and the content as a pair; answer stays null until JS
        // replies.
        TaTaRNUtils.reqNetwork("/tata-master/registration/im-info") { error, content -> answer = error to content }
        val request = params("imFetchInfo")!!
        assertEquals("reqNetwork", request["requestMethod"])
        assertEquals("/tata-master/registration/im-info", (request["requestParams"] as Map<*, *>)["path"])

        // The reply carries back the requestId taken from the request. Its content string is
        // passed on unchanged, so the callback gets exactly {"rn":1} with a null error.
        assertEquals(null, js.call("imFetchInfoRespose", "requestId", request["requestId"], "requestMethod", "reqNetwork", "content", "{\"rn\":1}").code)
        js.settle { answer != null }
        assertEquals(null to "{\"rn\":1}", answer)
    }
}
