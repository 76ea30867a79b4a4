package com.ixtavan.tata.common.webbrowser

import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView
import com.ixtavan.tata.common.webbrowser.download.DownloadBlobFileJSInterface
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class WebBrowserActivityTest {
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
        server.shutdown()
    }

    private fun webView(activity: WebBrowserActivity) =
        WebBrowserActivity::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(activity) as WebView

    @Test
    fun browserLoadsItsUrlAndTheBlobImageThePageHandsBackReachesTheGallery() {
        val url = "https://pages.example.test/report"
        val intent = WebBrowserActivity.getIntent(app, true, url, "Report", false)
        val activity = Robolectric.buildActivity(WebBrowserActivity::class.java, intent).setup().get()
        val webView = webView(activity)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // saving a blob: image asks the page for the blob's data ...
        activity.saveImage("blob:https://pages.example.test/9")
        val script = shadowOf(webView).lastLoadedUrl
        assertTrue(script, script.contains("'blob:https://pages.example.test/9'") && script.contains("Android.getBase64FromBlobData"))

        // ... and the page answers through the "Android" interface with a data URL
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val android = shadowOf(webView).getJavascriptInterface("Android") as DownloadBlobFileJSInterface
        android.getBase64FromBlobData("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
        val saved = shadowOf(app.contentResolver).insertStatements.last()
        assertTrue(saved.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("DCIM/"))
        // the decoded image was written to the cache and that file is the one put in the gallery
        assertTrue(java.io.File(app.cacheDir, saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).length() > 0)
    }

    @Test
    fun wpsPreviewLoadsItsUrlWithTheAuthCodeTheBackendGives() {
        server.enqueue(MockResponse().setBody("""{"code":"0","msg":"ok","data":"code-42"}"""))
        val intent = Intent(app, WpsPreviewerActivity::class.java).putExtra("url", "https://wps.example.test/view?id=1")
        val activity = Robolectric.buildActivity(WpsPreviewerActivity::class.java, intent).setup().get()

        assertEquals("/ei-oauth/authorizationCode/create", server.takeRequest().path)
        assertEquals("https://wps.example.test/view?id=1&authorizationCode=code-42", shadowOf(webView(activity)).lastLoadedUrl)
    }
}
