/*
 * Runs WebBrowserActivity and WpsPreviewerActivity under Robolectric, with UikitScreens.backend()
 * before each test and resetRx() after it. The private webView field is read by reflection to see
 * the URL, headers and scripts each activity loaded. The tests cover saving a blob image through
 * the page's "Android" interface into MediaStore, the WPS auth code appended to the preview URL,
 * and the Authorization header going only to the app's own API host.
 */
package com.ixtavan.tata.common.webbrowser

import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.webbrowser.download.DownloadBlobFileJSInterface
import com.ixtavan.tata.library.http.BackendEnv
import com.netease.nim.uikit.UikitScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UikitScreens.backend()
    }

    @After
    fun tearDown() {
        UikitScreens.resetRx()
    }

    /**
     * Reads the private field by name. Renaming it in either activity breaks these tests at
     * runtime.
     */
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
        // saveImage sends its script through loadUrl, so the last loaded URL is now the script,
        // not the page.
        val script = shadowOf(webView).lastLoadedUrl
        // The script must carry the blob URL quoted and call back through
        // Android.getBase64FromBlobData.
        assertTrue(script, script.contains("'blob:https://pages.example.test/9'") && script.contains("Android.getBase64FromBlobData"))

        // ... and the page answers through the "Android" interface with a data URL
        val png = ByteArrayOutputStream().also {
            // A real 4x4 PNG, so decoding the data URL produces an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val android = shadowOf(webView).getJavascriptInterface("Android") as DownloadBlobFileJSInterface
        // Plays the page's side by calling the interface directly with a base64 data URL.
        android.getBase64FromBlobData("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
        // The last insert is taken as the gallery entry.
        val saved = shadowOf(app.contentResolver).insertStatements.last()
        assertTrue(saved.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith("DCIM/"))
        // the decoded image was written to the cache and that file is the one put in the gallery
        assertTrue(java.io.File(app.cacheDir, saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).length() > 0)
    }

    @Test
    fun wpsPreviewLoadsItsUrlWithTheAuthCodeTheBackendGives() {
        // Canned backend answer whose data field, code-42, is the auth code.
        UikitScreens.answers["authorizationCode/create"] = """{"code":"0","msg":"ok","data":"code-42"}"""
        val intent = Intent(app, WpsPreviewerActivity::class.java).putExtra("url", "https://wps.example.test/view?id=1")
        val activity = Robolectric.buildActivity(WpsPreviewerActivity::class.java, intent).setup().get()

        // Exactly one request is made, and it goes to the authorizationCode/create path.
        assertEquals("/ei-oauth/authorizationCode/create", UikitScreens.requests.single().path)
        // The code is joined with & because the URL already has a query.
        assertEquals("https://wps.example.test/view?id=1&authorizationCode=code-42", shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun theThirdSystemLinkCarriesTheUsersTokenOnlyToTheAppsOwnHost() {
        AuthManager.getInstance().accessToken = "tok"
        // Builds a fresh activity for each URL and returns its WebView.
        fun open(url: String) = webView(Robolectric.buildActivity(WebBrowserActivity::class.java,
            WebBrowserActivity.getIntent(app, true, url, "Didi", false)).setup().get())

        val other = open("https://pages.example.test/ei-oauth/thirdSystem/didi")
        assertEquals("https://pages.example.test/ei-oauth/thirdSystem/didi", shadowOf(other).lastLoadedUrl)
        // A foreign host gets the same path but no Authorization header.
        assertNull(shadowOf(other).lastAdditionalHttpHeaders?.get("Authorization"))

        // The same path under BackendEnv's API URL gets "Bearer " plus the token.
        val own = open(BackendEnv.getInstance().HOST.apiUrl + "ei-oauth/thirdSystem/didi")
        assertEquals("Bearer tok", shadowOf(own).lastAdditionalHttpHeaders["Authorization"])
    }
}
