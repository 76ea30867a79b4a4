/*
 * Calls share, writeLog and uploadNativeLogWithResolve through JsSide, with numeric params passed
 * as Double as they arrive from JS. Share is checked both with and without a page in front.
 * writeLog is checked by reading the log file it writes to. The upload runs against a
 * MockWebServer standing in for the production host, and the test then confirms no zip is left in
 * the cache.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.callaria.gtlog.GTLog
import com.ixratro.aigcstar.tata.JsSide
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** share and writeLog as JS calls them, its numbers arriving as Double. */
@RunWith(RobolectricTestRunner::class)
class ShareAndLogActionsTest {
    private val js = JsSide()

    @Test
    fun shareWithAShareTypeFromJsOffersTheLinkToTheChooser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        js.context.onHostResume(activity)
        val shared = js.call("share", "type", "system", "shareType", 1.0, "title", "Tarot", "webpageUrl", "https://example.com/a")
        // The rejection text serves as the assertion message, so a failure shows why the call was
        // refused.
        assertNull(shared.value?.toString(), shared.code)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals("https://example.com/a", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://example.com/a", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun shareWithNoPageInFrontStillOffersTheChooser() {
        val shared = js.call("share", "type", "system", "shareType", 1.0, "title", "Tarot", "webpageUrl", "https://example.com/a")
        assertNull(shared.value?.toString(), shared.code)

        // With no page in front, the chooser starts from the application context. Android requires
        // FLAG_ACTIVITY_NEW_TASK for an activity started outside an activity, so the flag must be
        // set.
        val chooser = shadowOf(js.context.applicationContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun writeLogWithALevelAndPlatformFromJsReachesTheLogFile() {
        // File logging is opened first, so writeLog has a log file under filesDir/app_log to write
        // to.
        XLog.openFileLog(7)
        val written = js.call("writeLog", "tag", "jsTag", "logMessage", "hello", "logLevel", 2.0, "logPlatform", 2.0)
        assertNull(written.value?.toString(), written.code)
        // Flushes buffered lines so the entry is in the file before it is read; single() requires
        // exactly one log file there.
        GTLog.flush()
        val text = File(js.context.filesDir, "app_log").listFiles()!!.single().readText()
        // Level 2 is written as GTLog's level 12.
        assertTrue(text, text.contains(" 12 jsTag: ") && text.contains("\"logMessage\":\"hello\",\"logPlatform\":2"))
    }

    @Test
    fun uploadedLogLeavesNoZipInTheCache() {
        val server = MockWebServer()
        // The upload-token request gets a JSON answer whose host points back at this server's /oss
        // path. Every other request, including the upload itself, gets an empty 200.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.endsWith("/getUploadToken")) {
                    MockResponse().setBody("""{"code":"0","msg":"ok","data":{"host":"${server.url("/oss")}","dir":"logs/"}}""")
                } else {
                    MockResponse()
                }
        }
        server.start()
        // The production host is pointed at the mock server through a system property, set before
        // AppConfig.init and cleared at the end.
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        XLog.openFileLog(7)
        js.call("writeLog", "tag", "jsTag", "logMessage", "hello", "logLevel", 2.0, "logPlatform", 2.0)

        val uploaded = js.call("uploadNativeLogWithResolve")
        assertTrue(uploaded.settled)
        assertNull(uploaded.value?.toString(), uploaded.code)
        // The first recorded request is the token fetch; the second must be the upload to /oss.
        server.takeRequest()
        assertEquals("/oss", server.takeRequest().path)
        val cache = js.context.externalCacheDir ?: js.context.cacheDir
        // externalCacheDir can be null, in which case cacheDir is checked instead. No .zip file
        // may remain there after the upload.
        assertEquals(emptyList<String>(), cache.list()!!.filter { it.endsWith(".zip") })
        System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
        server.shutdown()
    }
}
