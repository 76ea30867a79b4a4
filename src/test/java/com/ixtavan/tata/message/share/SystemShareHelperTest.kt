/*
 * Serves one HTML page from MockWebServer and checks two steps. First, SystemShareHelper pulls the
 * link out of the surrounding text. Second, WebBrowserHelper.getUrlDetail reads the title, image
 * and description from the page. The test initialises AppConfig before the fetch. It then polls
 * with short sleeps and main-looper idles until the subscription delivers either a result or an
 * error. tearDown shuts the server down after the test.
 */
package com.ixtavan.tata.message.share

import android.os.Looper
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.common.data.vo.GetUrlDetailResult
import com.ixtavan.tata.common.data.vo.GetUrlDetailType
import com.ixtavan.tata.common.utils.WebBrowserHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A link shared into the app as text is found in it and its page's title, summary and icon are read (as ReceiveShareIntoAppActivity does). */
@RunWith(RobolectricTestRunner::class)
class SystemShareHelperTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun theSharedLinksPagePreviewIsRead() {
        // The page has both a <title> and an og:title. The og:title contains an entity and the
        // og:image path is relative, so the test covers which title wins, entity decoding and URL
        // resolution.
        server.enqueue(MockResponse().setHeader("Content-Type", "text/html").setBody(
            """<html><head><title>Fallback</title><meta property="og:title" content="Spring &amp; term">
               <meta name="description" content="Classes start in May"><meta property="og:image" content="/img/cover.png">
               </head><body></body></html>"""))
        server.start()
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        // The link is embedded between plain words and must come back exactly as the server URL.
        val link = SystemShareHelper.instance.getLinkFromText("see ${server.url("/term/page")} today")!!
        assertEquals(server.url("/term/page").toString(), link)

        var result: GetUrlDetailResult? = null
        var error: Throwable? = null
        WebBrowserHelper.getUrlDetail(link, GetUrlDetailType.Message).subscribe({ result = it }, { error = it })
        // Polls for at most 5 s, sleeping 20 ms and idling the main looper each round, so a result
        // delivered on the main thread is seen without hanging if none comes.
        val end = System.currentTimeMillis() + 5000
        while (result == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(null, error)
        // Worked example: og:title wins over "Fallback", "&amp;" becomes "&", and "/img/cover.png"
        // resolves against the server's base URL.
        assertEquals(GetUrlDetailResult("Spring & term", server.url("/img/cover.png").toString(), link,
            "Classes start in May"), result)
        // The page was fetched once, at the shared link's path.
        assertEquals("/term/page", server.takeRequest().path)
    }
}
