/*
 * An end-to-end Robolectric test of a received file message in FileViewerActivity. A MockWebServer
 * holds one queued body. The test registers two accounts, logs in, sends a file message as the
 * peer with the attachment URL pointing at that server, and reads the message back from history.
 * It starts the viewer the same way the chat row does, then pumps the main looper until the
 * download button reads as "open". Finally it checks the requested path, the written file and the
 * ACTION_VIEW intent the button fires. tearDown stops the server and resets NimServer so the next
 * test starts empty.
 */
package com.netease.nim.demo.file

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.ixtavan.tata.common.utils.CacheUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.message.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.file.viewer.FileViewerActivity
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import java.io.File
import java.nio.file.Files
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A received file message opens the file viewer as its holder does; the viewer
 * downloads the message's URL from the file server (PRDownloader over OkHttp, loopback) into the
 * download folder, turns its button into "open", and opening hands the file to a viewer app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileViewerDownloadTest {
    /**
     * JUnit creates a new test instance for each test, so each run gets its own server, started in
     * the test and shut down in tearDown.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // NimServer is reset here as well as during setup, so accounts and messages do not leak
        // into later test classes.
        server.shutdown()
        NimServer.reset()
    }

    @Test
    fun receivedFileIsDownloadedAndOpened() {
        // 500 copies of an 18-character line make a 9,000-character body, which is compared in
        // full against the written file and the viewed content.
        val content = "quarterly numbers\n".repeat(500)
        // The single queued response answers the first request to reach the server, which is the
        // viewer's download.
        server.enqueue(MockResponse().setBody(Buffer().writeUtf8(content)))
        server.start()
        val app = RuntimeEnvironment.getApplication()
        AppConfig.init(app, AppConfig.VersionInfo("5.4.0", 540, "test"))
        DemoCache.setContext(app) // what NimInIt.init does at start
        NimUIKit.init(app, null)
        // Resetting before registering means only "me" and "peer" exist when the message is sent.
        NimServer.reset()
        NimServer.registerAccount("me", "t1")
        NimServer.registerAccount("peer", "t2")
        NimServer.login(LoginInfo("me", "t1"))

        // The peer sends a file it uploaded to the file server.
        val local = Files.createTempFile("report", ".pdf").toFile().apply { writeText(content) }
        val sent = MessageBuilder.createFileMessage("me", SessionTypeEnum.P2P, local, "report.pdf")
        (sent.attachment as FileAttachment).url = server.url("/nos/report.pdf").toString()
        NimServer.sendAs("peer", sent)
        // An empty message at time 0 used as the anchor with QUERY_NEW returns messages newer than
        // it; single() then requires exactly one message, the peer's file.
        val anchor = MessageBuilder.createEmptyMessage("peer", SessionTypeEnum.P2P, 0)
        val message = NIMClient.getService(MsgService::class.java)
            .queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_NEW, 10, true).single()

        // As MsgViewHolderFile.onItemClick opens it.
        val file = message.attachment as FileAttachment
        FileViewerActivity.start(app, file.displayName, file.size, file.url, message, -1)
        val started = shadowOf(app).nextStartedActivity
        // The activity is built from the intent that start recorded, so it gets the same extras
        // the chat row would pass.
        val viewer = Robolectric.buildActivity(FileViewerActivity::class.java, started).setup().get()
        val button = viewer.findViewById<TextView>(R.id.fileDownload)
        // The loop polls for up to 10 seconds, sleeping 20 ms and idling the main looper each
        // round so the download's posted callbacks reach the button. If the deadline passes first,
        // the loop simply ends and the assertion on the button text fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (button.text != viewer.getString(R.string.file_open_app) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // takeRequest returns the first recorded request and proves the download asked for the
        // attachment's path.
        assertEquals("/nos/report.pdf", server.takeRequest().path)
        assertEquals(viewer.getString(R.string.file_open_app), button.text.toString())
        // The file must be saved in the download folder under the message's display name, and it
        // must hold the whole body.
        val written = File(CacheUtils.getDownloadDir(app), "report.pdf")
        assertEquals(content, written.readText())

        // Now that the file exists, the button's click opens it instead of downloading.
        button.performClick()
        val open = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        // The intent's data URI is read through the content resolver, so it must be a URI the
        // resolver can open, and its bytes must equal the served body.
        assertEquals(content, app.contentResolver.openInputStream(open.data!!)!!.reader().readText())
    }
}
