/*
 * Keeps one binary WebSocket open to a meeting's realtime notes endpoint, logs in on it, and sends
 * queued request frames once the login succeeds. connect opens the socket and onOpen sends the
 * login frame. Incoming binary frames go through parse, which sends the login, logout and ping
 * replies to their handlers. sendRequest always queues first, then either flushes the queue, waits
 * for the login in progress, or starts a connection. After login a heartbeat pings every 40
 * seconds and reconnects after too many unanswered pings. Closes with code 4000, failures of the
 * current socket and network-available events lead to new connect calls using the stored meeting
 * id.
 */
package com.ixtavan.tata.common.socket.notes

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.ixtavan.tata.common.event.NetworkChangeEvent
import com.ixtavan.tata.common.socket.BaseResponseWrapper
import com.ixtavan.tata.common.socket.Header
import com.ixtavan.tata.common.socket.LoginResponseWrapper
import com.ixtavan.tata.common.socket.LogoutResponseWrapper
import com.ixtavan.tata.common.socket.PongResponseWrapper
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetworkUtil

import common.Headers
import common.LoginResponse
import common.LogoutResponse
import common.Pong

import java.nio.ByteBuffer
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NotesWebSocketClient {

    /**
     * Assigned from newWebSocket before the socket is open, so a non-null value can mean a socket
     * that is still handshaking or logging in; null means there is no socket.
     */
    private var mWebSocket: WebSocket? = null
    /**
     * True from connect until a login reply or reset; while it is set, connect does nothing and
     * sendRequest only queues.
     */
    private var mIsConnecting: Boolean = false
    /**
     * Frames waiting to be sent; reset does not clear them, so they survive reconnects.
     */
    private val mPendingRequest = mutableListOf<ByteString>()

    /**
     * Heartbeat scheduler; it is null whenever the heartbeat is stopped.
     */
    private var executor: ScheduledExecutorService? = null
    /**
     * Pings sent since the last successful pong.
     */
    private var pingCount = 0

    /**
     * Runs delayed reconnects on the main thread; release and reConnect drop any that are still
     * waiting.
     */
    private val notesHandler = Handler(Looper.getMainLooper())
    /**
     * Last id given to connect, used by retries, sendRequest and network events; once release
     * empties it, connect returns early for all of them.
     */
    private var currentMeetingId = ""

    companion object {
        private const val TAG = "NotesWebSocketClient"
        private const val TAG_PARSE = "NotesWebSocketClient_Parse"
        private const val TAG_HEART = "NotesWebSocketClient_Heart"

        /**
         * Kept in the companion object, so every instance shares one OkHttp client.
         */
        val sHttpClient = OkHttpClient.Builder().build()

        /**
         * Close code after which onClosed schedules a reconnect.
         */
        private const val CLOSE_CODE_TRY_AGAIN = 4000
    }

    /**
     * connect calls this after its own connecting check, so setting the flag here does not block
     * that call; a direct call before connect leaves the flag set and makes connect take its
     * early-out branch.
     */
    fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            mIsConnecting = true
            EventBus.getDefault().register(this)
        }
    }

    fun release() {
        reset()
        // With the id emptied, later sendRequest or network events can no longer open a
        // connection.
        currentMeetingId = ""
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        notesHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Shares the instance lock with sendRequest, so frames are not added while the queue is being
     * drained.
     */
    @Synchronized
    private fun sendPendingRequest(webSocket: WebSocket) {
        Blog.d(
            TAG,
            "sendRequest: queue.size = ${mPendingRequest.size}"
        )
        // Queued frames are sent in the order they were added. A frame leaves the queue only once
        // send has accepted it, so a failed frame and those after it wait for the next flush.
        val iterator = mPendingRequest.iterator()
        while (iterator.hasNext()) {
            if (!webSocket.send(iterator.next())) {
                Blog.d(
                    TAG,
                    "sendRequest: failed."
                )
                break
            }
            iterator.remove()
        }
    }

    @Synchronized
    fun isConnecting() = mIsConnecting


    @Synchronized
    fun setConnecting(isConnecting: Boolean) {
        mIsConnecting = isConnecting
    }

    /**
     * The reply comes back through parse as "/link/login" and is handled by onLoginEvent; the
     * return value of send is not checked here.
     */
    private fun login(webSocket: WebSocket) {
        Blog.d(
            TAG,
            "login"
        )
        val loginRequest = NotesSocketApi.instance.loginRequest
        webSocket.send(loginRequest.toByteString(0, loginRequest.count()))
    }

    @Synchronized
    fun connect(meetingId: String) {
        Blog.d(
            TAG,
            "connect() called.meetingId:$meetingId"
        )
        // With no network the call is dropped; onNetworkChange calls connect again once the
        // network returns.
        if (!NetworkUtil.isNetAvailable(AppConfig.getApplication())) {
            Blog.d(
                TAG,
                "connect(): network is not available"
            )
            return
        }
        if (!isConnecting() && mWebSocket == null) {
            if (TextUtils.isEmpty(meetingId)) {
                Blog.d(
                    TAG,
                    "connect().meetingId is empty."
                )
                return
            } else {
                init()
                currentMeetingId = meetingId
                // The meeting id is appended directly to the base URL with no separator.
                val notesUrl = BackendEnv.instance.HOST.realtimeNotesUrl + meetingId
                val request = Request.Builder().url(notesUrl).build()
                setConnecting(true)
                mWebSocket = sHttpClient.newWebSocket(
                    request = request,
                    listener = object : WebSocketListener() {
                        override fun onOpen(
                            webSocket: WebSocket,
                            response: Response
                        ) {
                            super.onOpen(webSocket, response)
                            // Same socket newWebSocket returned; re-assigned so the field holds
                            // the live instance.
                            mWebSocket = webSocket
                            Blog.d(
                                TAG,
                                "onOpen() called with:  response = [$response]"
                            )
                            login(webSocket)
                        }

                        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                            super.onClosed(webSocket, code, reason)
                            Blog.d(
                                TAG,
                                "onClosed() called with:  code = [$code], reason = [$reason]"
                            )
                            // reset acts on whatever socket is current, not the one being closed.
                            reset()
                            if (code == CLOSE_CODE_TRY_AGAIN && !TextUtils.isEmpty(
                                    currentMeetingId
                                )
                            ) {
                                // The retry runs 40 s later on the main looper, and only if
                                // release or reConnect has not removed it first.
                                notesHandler.postDelayed({
                                    connect(currentMeetingId)
                                }, 40_000)
                            }
                        }

                        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                            super.onClosing(webSocket, code, reason)
                            Blog.d(
                                TAG,
                                "onClosing() called with:  code = [$code], reason = [$reason]"
                            )
                            // Echoes the peer's code and reason so the close handshake completes
                            // and onClosed follows.
                            webSocket.close(code, reason)
                        }

                        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                            super.onMessage(webSocket, bytes)
                            Blog.d(
                                TAG,
                                "onMessage: "
                            )
                            parse(bytes)
                        }

                        // Text frames are only logged; only binary frames reach parse.
                        override fun onMessage(webSocket: WebSocket, text: String) {
                            super.onMessage(webSocket, text)
                            Blog.d(
                                TAG,
                                "onMessage() called with:  text = [$text]"
                            )
                        }

                        override fun onFailure(
                            webSocket: WebSocket,
                            t: Throwable,
                            response: Response?
                        ) {
                            super.onFailure(webSocket, t, response)
                            t.printStackTrace()
                            Blog.d(
                                TAG,
                                "onFailure() called with:  t = [$t], response = [$response]"
                            )
                            // Unlike a close, every failure of the current socket schedules a
                            // retry while a meeting id is set.
                            if (resetIfCurrent(webSocket) && !TextUtils.isEmpty(currentMeetingId)) {
                                notesHandler.postDelayed({
                                    connect(currentMeetingId)
                                }, 40_000)
                            }
                        }
                    })
            }
        } else {
            Blog.d(
                TAG,
                "connect() ${isConnecting()},$mWebSocket"
            )
        }
    }

    @Synchronized
    fun sendRequest(requestBytes: ByteArray) {
        // Reads the field once, so the null check and the flush use the same socket.
        val mWebSocket = this.mWebSocket
        val byteString = requestBytes.toByteString(0, requestBytes.count())
        mPendingRequest.add(byteString)
        val isConnecting = isConnecting()
        Blog.d(
            TAG,
            "sendRequest: $mWebSocket, isConnecting=$isConnecting"
        )
        // While a connection is in progress the frame only waits in the queue; onLoginEvent
        // flushes it after a successful login. If connect returns early (no network, empty id),
        // the frame stays queued.
        if (!isConnecting()) {
            if (mWebSocket != null) {
                sendPendingRequest(mWebSocket)
            } else {
                connect(currentMeetingId)
            }
        }
    }

    @Synchronized
    fun reConnect() {
        Blog.d(
            TAG,
            "reConnect: "
        )
        reset()
        // Drops any retry waiting in the handler, so it cannot start a second connection after
        // this one.
        notesHandler.removeCallbacksAndMessages(null)
        connect(currentMeetingId)
    }

    @Synchronized
    fun reset() {
        Blog.d(
            TAG,
            "reset: "
        )
        // Cancelling drops the socket at once instead of running a close handshake.
        mWebSocket?.cancel()
        mWebSocket = null
        setConnecting(false)
        // Stopping the heartbeat here means every teardown path also stops pinging.
        releaseHeart()
    }

    @Synchronized
    private fun resetIfCurrent(webSocket: WebSocket): Boolean {
        // Checks identity, not equality, against the socket held now.
        if (webSocket !== mWebSocket) return false
        reset()
        return true
    }

    @Subscribe
    fun onNetworkChange(networkChangeEvent: NetworkChangeEvent) {
        // Reads mWebSocket without the lock; connect checks it again under the lock before doing
        // anything.
        if (networkChangeEvent.isAvailable && mWebSocket == null) {
            val isConnecting = isConnecting()
            if (!isConnecting) {
                connect(currentMeetingId)
            } else {
                Blog.d(
                    TAG,
                    "onAvailable: isConnecting"
                )
            }
        }
    }

    private fun onLogoutEvent(responseWrapper: LogoutResponseWrapper) {
        Blog.d(
            TAG,
            "onLogoutEvent: "
        )
        // Tears down the socket but keeps the meeting id and schedules no retry, so only a later
        // sendRequest or network event reconnects.
        reset()
    }

    private fun onLoginEvent(responseWrapper: LoginResponseWrapper) {
        // On success, the queue is flushed before the heartbeat starts, so waiting frames go out
        // first.
        if (responseWrapper.header.isSuccessful()) {
            mWebSocket?.let {
                Blog.d(
                    TAG,
                    "$currentMeetingId onLoginEvent: 登录成功"
                )
                sendPendingRequest(it)
                start(this)
            } ?: kotlin.run {
                Blog.d(
                    TAG,
                    "$currentMeetingId onLoginEvent: webSocket == null"
                )
            }
        } else {
            Blog.d(
                TAG,
                "$currentMeetingId onLoginEvent: 登录失败 code=${responseWrapper.header.code} ${responseWrapper.header.requestId}"
            )
            // On failure the socket is dropped with no retry timer; the next sendRequest or
            // network event calls connect again, because mWebSocket is now null.
            mWebSocket?.cancel()
            mWebSocket = null
        }
        // Cleared on both paths, so queued or new requests are no longer held back by the
        // connecting state.
        setConnecting(false)
    }

    private fun onReadPong(pong: PongResponseWrapper) {
        if (pong.header.isSuccessful()) {
            Blog.d(
                TAG_PARSE,
                "onReadPong: "
            )
            // Only a successful pong resets the missed-ping count.
            pingCount = 0
        }
    }

    /**
     * Frame layout: a 4-byte big-endian length N, then N bytes of Headers protobuf, then the body.
     * For example, with N = 10 in a 30-byte frame, bytes 4..13 are headers and bytes 14..29 are
     * the body.
     */
    fun parse(bytes: ByteString) {
        try {
            val array = bytes.toByteArray()
            val headerLen = ByteBuffer.wrap(array, 0, 4).int
            val headers = Headers.parseFrom(array.sliceArray(4..(3 + headerLen)))
            // Missing header keys come back as empty strings, not null.
            val requestId = headers.getHeadersOrDefault("requestId", "")
            val cmd = headers.getHeadersOrDefault("cmd", "")
            val code = headers.getHeadersOrDefault("code", "")
            val msg = headers.getHeadersOrDefault("msg", "")
            val protoBody = array.sliceArray(headerLen + 4 until array.size)
            Blog.d(
                TAG_PARSE,
                "cmd=$cmd, requestId=$requestId,code=$code,msg=$msg"
            )
            val header = Header(code, msg, requestId, cmd)
            var baseResponseWrapper: BaseResponseWrapper<*>? = null
            // Any other cmd leaves the wrapper null, and the frame is only logged.
            when (cmd) {
                "/link/login" -> {
                    val loginResponse = LoginResponse.parseFrom(protoBody)
                    baseResponseWrapper =
                        LoginResponseWrapper(
                            header = header,
                            response = loginResponse
                        )
                }
                "/link/logout" -> {
                    val logoutResponse = LogoutResponse.parseFrom(protoBody)
                    baseResponseWrapper =
                        LogoutResponseWrapper(
                            header = header,
                            response = logoutResponse
                        )
                }
                "/link/ping" -> {
                    val pong = Pong.parseFrom(protoBody)
                    baseResponseWrapper = PongResponseWrapper(header = header, response = pong)
                }
            }
            if (baseResponseWrapper != null) {
                if (baseResponseWrapper is LoginResponseWrapper) {
                    onLoginEvent(baseResponseWrapper)
                } else if (baseResponseWrapper is LogoutResponseWrapper) {
                    onLogoutEvent(baseResponseWrapper)
                } else if (baseResponseWrapper is PongResponseWrapper) {
                    onReadPong(baseResponseWrapper)
                }
            } else {
                Blog.d(
                    TAG_PARSE,
                    "parse: error responseWrapper= null,cmd=${cmd}"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(
                TAG_PARSE,
                "parse: error ${e.message}"
            )
        }
    }

    /**
     * The first ping is sent after 2 s, then one every 40 s. Each call adds another periodic task
     * to the same executor; only releaseHeart (through reset) stops them.
     */
    fun start(webSocketClient: NotesWebSocketClient) {
        Blog.d(
            TAG_HEART,
            "Heart beat start: "
        )
        if (executor == null) {
            executor = ScheduledThreadPoolExecutor(1)
        }
        var runnable = Runnable {
            sendPing(webSocketClient)
        }
        this.executor?.scheduleAtFixedRate(runnable, 2000, 40_000, TimeUnit.MILLISECONDS)
    }

    private fun sendPing(webSocketClient: NotesWebSocketClient) {
        NotesSocketApi.instance.ping()
        pingCount++
        if (pingCount > 3) {
            // reConnect calls reset, which shuts down this executor from inside its own task; the
            // current run finishes and no further pings are scheduled.
            webSocketClient.reConnect()
        }
    }

    private fun releaseHeart() {
        Blog.d(
            TAG_HEART,
            "Heard beat release: "
        )
        // Shutting down the executor cancels its periodic pings, and zeroing the count lets the
        // next start begin fresh.
        this.executor?.shutdown()
        this.executor = null
        pingCount = 0
    }

}
