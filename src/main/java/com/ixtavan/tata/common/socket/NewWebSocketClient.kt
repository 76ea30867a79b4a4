/*
 * Keeps one OkHttp WebSocket to the speech URL, logs in as soon as it opens, and queues outgoing
 * requests until login succeeds. sendRequest queues bytes, then flushes them, waits or calls
 * connect; onOpen sends the login frame; the LoginResponseWrapper event clears isConnecting and,
 * on success, flushes the queue and starts the heartbeat. Binary frames go to ResponseParser,
 * while login, logout and network events arrive through EventBus subscriptions. reset drops the
 * socket and heartbeat and posts WebSocketEvent(true); failures, close code 4000 and
 * network-available events lead back to connect.
 */
package com.ixtavan.tata.common.socket

import com.ixtavan.tata.common.event.NetworkChangeEvent
import com.ixtavan.tata.common.event.WebSocketConnect
import com.ixtavan.tata.common.event.WebSocketEvent
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetworkUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewWebSocketClient {

    companion object {
        private const val TAG = "NewWebSocketClient"
        /**
         * Only this close code makes onClosed schedule another connect after the 40 s ping
         * interval.
         */
        private const val CLOSE_CODE_TRY_AGAIN = 4000//添加一个服务器主动关闭的状态码
        val sHttpClient = OkHttpClient.Builder().build()
    }

    /**
     * Set only in onOpen, so it is non-null from the handshake onward, before login has succeeded.
     */
    private var mWebSocket: WebSocket? = null
    /**
     * Socket returned by newWebSocket; onFailure compares identity with this field to ignore
     * sockets that reset has already dropped.
     */
    private var mConnectingSocket: WebSocket? = null
    /**
     * Every sendRequest appends here first; an item leaves only after send accepts it.
     */
    private val mPendingRequest = arrayListOf<ByteString>()
    private val mResponseParser = ResponseParser()
    private val mHeartBeatHelper = HeartBeatHelper()

    /**
     * True from connect until the login response or reset, so a second connect or a flush is held
     * off meanwhile.
     */
    @get:Synchronized
    @set:Synchronized
    var isConnecting = false

    init {
        EventBus.getDefault().register(this)
    }

    private var lastLogTime = 0L

    @Synchronized
    fun connect() {
        Blog.d(TAG, "connect() called")
        if (!NetworkUtil.isNetAvailable(AppConfig.getApplication())) {
            Blog.d(TAG, "connect(): network is not available")
            return
        }
        if (isConnecting || mWebSocket != null) {
            Blog.d(TAG, "connect() $isConnecting,$mWebSocket")
            return
        }

        val request: Request =
            Request.Builder().url(BackendEnv.getInstance().HOST.speechUrl).build()
        isConnecting = true
        mConnectingSocket = sHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                mWebSocket = webSocket
                Blog.d(TAG, "onOpen() called with:  response = [$response]")
                // The login frame is sent directly, not through the queue, so it precedes all
                // queued requests.
                login(webSocket)
                AppConfig.handler.postDelayed({
                    EventBus.getDefault().post(WebSocketEvent(false))
                }, 1000)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                Blog.d(TAG, "onClosed() called with:  code = [$code], reason = [$reason]")
                // Runs for any closed socket; only code 4000 then schedules a reconnect.
                reset()//只做资源释放
                //服务器告诉客户端连接失败的重连机制
                if (code == CLOSE_CODE_TRY_AGAIN) {
                    AppConfig.handler
                        .postDelayed({ this@NewWebSocketClient.connect() }, HeartBeatHelper.pingIntervalMillis)
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                Blog.d(TAG, "onClosing() called with:  code = [$code], reason = [$reason]")
                // Echoes the server's close code and reason back, so that the close handshake can
                // complete.
                webSocket.close(code, reason)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                // Logging is throttled to once per second, sharing lastLogTime with sendRequest.
                if (System.currentTimeMillis() - lastLogTime > 1000) {
                    lastLogTime = System.currentTimeMillis()
                    Blog.d(TAG, "onMessage: ")
                }

                mResponseParser.parse(bytes)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                Blog.d(TAG, "onMessage() called with:  text = [$text]")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                t.printStackTrace()
                Blog.d(TAG, "onFailure() called with:  t = [$t], response = [$response]")
                // A failure from a socket no longer tracked, such as one dropped by reset, is
                // ignored.
                if (synchronized(this@NewWebSocketClient) { webSocket !== mConnectingSocket }) {
                    return
                }
                reset()//只做资源释放
                // Every failure of the current socket schedules a fresh connect after 40 s. connect() returns
                // immediately if the network is down or a socket already exists.
                AppConfig.handler
                    .postDelayed({ this@NewWebSocketClient.connect() }, HeartBeatHelper.pingIntervalMillis)
            }

        })
    }

    private fun login(webSocket: WebSocket) {
        Blog.d(TAG, "login")
        val loginRequest = SocketApi.getInstance().getLoginRequest()
        webSocket.send(loginRequest.toByteString(0, loginRequest.size))
    }

    @Subscribe
    fun onLogoutEvent(responseWrapper: LogoutResponseWrapper) {
        Blog.d(TAG, "onLogoutEvent: ")
        reset()
    }

    @Subscribe
    fun onLoginEvent(responseWrapper: LoginResponseWrapper) {
        // isConnecting is cleared at the end in both branches, so queued requests can then be
        // retried by the next sendRequest.
        if (responseWrapper.header.isSuccessful()) {
            mWebSocket?.let {
                Blog.d(TAG, "onLoginEvent: 登录成功")
                // The queue is flushed before the heartbeat starts, so pending requests go out
                // first.
                sendPendingRequest(it)
                //登陆成功之后开启心跳机制
                mHeartBeatHelper.start(this)
                EventBus.getDefault().post(WebSocketConnect())
            } ?: Blog.d(TAG, "onLoginEvent: webSocket == null")
        } else {
            Blog.d(TAG, "onLoginEvent: 登录失败 code=${responseWrapper.header.code}")
            // On failure the open socket is cancelled and dropped, and queued requests stay
            // queued.
            mConnectingSocket = null
            mWebSocket?.cancel()
            mWebSocket = null
        }

        isConnecting = false
    }


    @Synchronized
    fun sendRequest(requestBytes: ByteArray) {
        val webSocket = mWebSocket
        val string = requestBytes.toByteString(0, requestBytes.size)

        // Queued even when connected, so a new request is sent in order behind any older unsent
        // ones.
        mPendingRequest.add(string)

        if (System.currentTimeMillis() - lastLogTime > 1000) {
            lastLogTime = System.currentTimeMillis()
            Blog.d(
                TAG,
                "sendRequest: ${webSocket?.hashCode() ?: 0}, isConnecting=$isConnecting, mPendingRequest.size=${mPendingRequest.size}"
            )
        }


        // While connecting, requests wait for the flush in onLoginEvent.
        if (isConnecting) {
            return
        }

        // Without a socket, connect starts one, and the queue is flushed after login succeeds.
        webSocket?.let { sendPendingRequest(it) } ?: connect()
    }

    @Synchronized
    private fun sendPendingRequest(webSocket: WebSocket) {
        val iterator = mPendingRequest.iterator()
        while (iterator.hasNext()) {
            // When send refuses an item, the loop stops and it and later items remain for the next
            // flush.
            if (!webSocket.send(iterator.next())) {
                break
            }
            iterator.remove()
        }
        // An item is removed from the queue only once send has accepted it.
    }

    @Synchronized
    fun reConnect() {
        Blog.d(TAG, "reConnect: ")
        // Drops the current socket and heartbeat first, so connect's socket check does not return
        // early.
        reset()
        connect()
    }

    @Synchronized
    private fun reset() {
        Blog.d(TAG, "reset: ")
        mConnectingSocket = null
        mWebSocket?.cancel()
        mWebSocket = null
        isConnecting = false
        mHeartBeatHelper.release()
        EventBus.getDefault().post(WebSocketEvent(true))
    }

    @Subscribe
    fun onNetworkChange(networkChangeEvent: NetworkChangeEvent) {
        // Reconnects only when the network is available and no socket has opened yet.
        if (networkChangeEvent.isAvailable && mWebSocket == null) {
            //如果有在进行中的链接操作，不应该进行重复连接操作
            if (!isConnecting) {
                connect()
            } else {
                Blog.d(TAG, "onAvailable: isConnecting")
            }
        }
    }

}
