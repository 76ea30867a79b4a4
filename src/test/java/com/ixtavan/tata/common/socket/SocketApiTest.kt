/*
 * Drives SocketApi against a MockWebServer that upgrades one connection to a WebSocket and plays
 * the speech server. Every binary frame is a 4-byte big-endian header length, then a protobuf
 * Headers map, then the protobuf body. The server listener records each command it receives in
 * `received` and replies with the same cmd and requestId to login, ping and transcribe; getText
 * gets no reply. Subscriber is registered on the default EventBus in setUp and copies connect,
 * pong and audio events into `events`, which the tests poll with 5-second timeouts. setUp points
 * the prod host property at the server before AppConfig.init, and tearDown clears it again.
 */
package com.ixtavan.tata.common.socket

import com.google.protobuf.MessageLite
import com.ixtavan.tata.common.event.WebSocketConnect
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.ENV_HOST
import common.Headers
import common.LoginRequest
import common.LoginResponse
import common.Ping
import common.Pong
import gpt.GetGptTextRequest
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import speech.AudioRequest
import speech.AudioResponse

/** SocketApi against a speech server on loopback that answers login, ping and one transcription. */
@RunWith(RobolectricTestRunner::class)
class SocketApiTest {
    private val server = MockWebServer()
    /**
     * Synchronized because the server listener appends on MockWebServer's threads while the test
     * thread reads.
     */
    private val received = Collections.synchronizedList(mutableListOf<String>())
    /**
     * A blocking queue lets the test wait with poll(timeout) for events that EventBus may post
     * from other threads.
     */
    private val events = LinkedBlockingQueue<Any>()

    /** Reads what the app's subscribers read: the connect event, the pong and the transcription. */
    inner class Subscriber {
        // Each handler only enqueues, so the queue keeps delivery order: connect, then pong, then
        // audio.
        @Subscribe fun onConnect(e: WebSocketConnect) { events.add(e) }
        @Subscribe fun onPong(e: PongResponseWrapper) { events.add(e) }
        @Subscribe fun onAudio(e: AudioResponseWrapper) { events.add(e) }
    }

    private val subscriber = Subscriber()

    /**
     * Builds a reply frame. For a 30-byte Headers message the prefix is 00 00 00 1E and the body
     * starts at byte 34. Every reply carries code "0" and msg "ok", and the first test expects
     * isSuccessful() to be true for that.
     */
    private fun frame(cmd: String, requestId: String, body: MessageLite): ByteString {
        val headers = Headers.newBuilder().putHeaders("cmd", cmd).putHeaders("requestId", requestId)
            .putHeaders("code", "0").putHeaders("msg", "ok").build().toByteArray()
        // ByteBuffer defaults to big-endian, which matches the getInt on the reading side.
        return (ByteBuffer.allocate(4).putInt(headers.size).array() + headers + body.toByteArray()).toByteString()
    }

    private val speechServer = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val data = bytes.toByteArray()
            // Reads the header length from the first 4 bytes. The headers span [4, 4+size) and the
            // body is the rest.
            val size = ByteBuffer.wrap(data, 0, 4).int
            val headers = Headers.parseFrom(data.copyOfRange(4, 4 + size)).headersMap
            val body = data.copyOfRange(4 + size, data.size)
            // getValue throws if a frame lacks cmd or requestId, so a malformed client frame fails
            // inside the listener.
            val cmd = headers.getValue("cmd")
            val requestId = headers.getValue("requestId")
            // Commands not listed here are neither recorded nor answered.
            when (cmd) {
                "/link/login" -> {
                    // Records the login token so the test can check that the access token is sent
                    // as "Bearer tok-1".
                    received.add(cmd + " " + LoginRequest.parseFrom(body).token)
                    webSocket.send(frame(cmd, requestId, LoginResponse.getDefaultInstance()))
                }
                "/link/ping" -> {
                    received.add(cmd)
                    val ping = Ping.parseFrom(body)
                    // The pong echoes the ping's timestamp.
                    webSocket.send(frame(cmd, requestId, Pong.newBuilder().setTimestamp(ping.timestamp).build()))
                }
                "/gpt/getText" -> received.add("$cmd $requestId " + if (GetGptTextRequest.parseFrom(body).hasBegin()) "begin" else "end")
                "/audio/transcribe" -> {
                    val request = AudioRequest.parseFrom(body)
                    received.add("$cmd ${request.audioUrl} ${request.duration}")
                    // The msgId is echoed back, and the test checks it on the resulting
                    // AudioResponseWrapper.
                    webSocket.send(frame(cmd, requestId, AudioResponse.newBuilder().setMsgId(request.msgId)
                        .addFixedSentences("hello world").setCompleted(true).build()))
                }
            }
        }
    }

    @Before
    fun setUp() {
        // Only one upgrade response is queued, so one socket connection is served per test.
        server.enqueue(MockResponse().withWebSocketUpgrade(speechServer))
        server.start()
        // The backend host is a setting: the speech socket's address hangs off this machine's server.
        System.setProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name, server.url("/").toString())
        AppConfig.init(RuntimeEnvironment.getApplication(), AppConfig.VersionInfo("5.4.0", 540, "test"))
        // Read at login; it appears in `received` as "Bearer tok-1".
        AuthManager.instance.accessToken = "tok-1"
        EventBus.getDefault().register(subscriber)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(subscriber)
        System.clearProperty("tata.host." + ENV_HOST.URL_HOST_PROD.name)
        server.shutdown()
    }

    @Test
    fun requestsWaitForLoginThenPongAndTranscriptionArriveAsEvents() {
        // The first request opens the socket; it waits in the queue until the login is answered.
        SocketApi.getInstance().ping()
        // The first ping opens the socket at path /speech/ on the server's host.
        assertEquals("/speech/", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // The connect event must arrive before the pong, since poll takes events in order.
        assertEquals(WebSocketConnect::class.java, events.poll(5, TimeUnit.SECONDS)!!.javaClass)
        val pong = events.poll(5, TimeUnit.SECONDS) as PongResponseWrapper
        assertEquals(true, pong.header.isSuccessful())

        // The arguments are requestId, msgId, audio URL and duration. The first three are checked
        // as echoed back; the duration shows up as 12 in `received`.
        SocketApi.getInstance().audioTranscribe("req-9", "msg-3", "https://files.example/a.wav", 12)
        val result = events.poll(5, TimeUnit.SECONDS) as AudioResponseWrapper
        assertEquals("req-9", result.header.requestId)
        assertEquals("msg-3", result.response.msgId)
        assertEquals(listOf("hello world"), result.response.fixedSentencesList)
        // Login comes first, which shows the ping waited for the login.
        assertEquals(
            listOf("/link/login Bearer tok-1", "/link/ping", "/audio/transcribe https://files.example/a.wav 12"),
            received.take(3)
        )
    }

    @Test
    fun gptTextEndGoesOutUnderTheIdItsStartWasGiven() {
        // A fresh SocketApi, not the shared instance.
        val api = SocketApi()
        api.gptTextRequestStart("word-1", "summarize", "notes of the day", "gpt-7")
        api.gptTextRequestEnd()
        val deadline = System.currentTimeMillis() + 5000
        // getText gets no reply event, so the test polls `received` every 20 ms for up to 5
        // seconds until two /gpt/ entries appear.
        while (received.count { it.startsWith("/gpt/") } < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // The end frame reuses gpt-7, the id passed to the start call.
        assertEquals(listOf("/gpt/getText gpt-7 begin", "/gpt/getText gpt-7 end"), received.filter { it.startsWith("/gpt/") })
    }
}
