/*
 * Tests DownloadUtil.downloadFileResumable against a MockWebServer, both alone and under
 * retryWhen(RetryWithFunction(n)). Queued 500 replies make attempts fail. The server's request
 * count shows how many attempts were made, with n retries giving at most n + 1. A third test
 * leaves a partial file on disk and checks the resumed request against a server that answers with
 * the full body and status 200.
 */
package com.ixtavan.tata.common.rx

import com.ixtavan.tata.common.utils.DownloadUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The download of emoji packs and videos: DownloadUtil.downloadFileResumable with retryWhen(RetryWithFunction(n)).
 */
@RunWith(RobolectricTestRunner::class)
class RetryWithFunctionTest {

    @get:Rule
    val folder = TemporaryFolder()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun failedDownloadIsRetriedUntilItSucceeds() {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("emoji-pack"))
        // Its parent directory d does not exist yet, so the download has to create it.
        val file = File(folder.root, "d/pack.zip")

        DownloadUtil.downloadFileResumable(server.url("/pack.zip").toString(), file.path)
            .retryWhen(RetryWithFunction(3))
            .test()
            .awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
            .assertComplete()

        assertEquals("emoji-pack", file.readText())
        // Two failures and one success: a first attempt plus two retries, within the three
        // allowed.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun errorPassesOnAfterTheConfiguredRetries() {
        // Three failures are queued, though only two get used.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(500)) }

        DownloadUtil.downloadFileResumable(server.url("/v.mp4").toString(), File(folder.root, "v.mp4").path)
            .retryWhen(RetryWithFunction(1))
            .test()
            .awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
            .assertError(java.io.IOException::class.java)

        // RetryWithFunction(1) allows the first attempt and one retry. The IOException then
        // reaches the subscriber.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aFullReplyToARangedRequestReplacesThePartFileOnDisk() {
        // the server ignores the Range header and sends the whole file with 200
        server.enqueue(MockResponse().setBody("emoji-pack"))
        // A 3-byte part file is on disk, so the request asks for bytes from offset 3.
        val file = File(folder.root, "pack.zip").apply { writeText("emo") }

        DownloadUtil.downloadFileResumable(server.url("/pack.zip").toString(), file.path)
            .test()
            .awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
            .assertComplete()

        assertEquals("bytes=3-", server.takeRequest().getHeader("Range"))
        // The full reply replaces the part rather than being appended after "emo", which would
        // have given "emoemoji-pack".
        assertEquals("emoji-pack", file.readText())
    }
}
