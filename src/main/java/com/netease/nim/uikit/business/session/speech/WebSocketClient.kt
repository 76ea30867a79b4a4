/*
 * Sends speech-to-text requests over one WebSocket that is opened only when needed, and hands the
 * recognition results to a SpeechCallback on the main thread. send stores the request as the
 * current one. If no socket is open and none is connecting, it starts a connection, and onOpen
 * sends whatever request is current at that moment; otherwise the request goes out at once. Binary
 * frames are parsed as AudioResponse: code 0 goes to notifySpeechResult, while other codes, parse
 * errors, closes and failures go to notifySpeechError. The current request is cleared by a
 * completed response, by an error or by release, and inProgress reports whether one is still set.
 */
package com.netease.nim.uikit.business.session.speech

import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import com.google.protobuf.TextFormat
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import speech.AudioRequest
import speech.AudioResponse

class WebSocketClient(
    val callback: SpeechCallback,
) {

    companion object {

        /**
         * Lives in the companion object, so every WebSocketClient instance shares this one
         * OkHttpClient.
         */
        val httpClient = OkHttpClient.Builder().build()

        private const val TAG = "WebSocketClient"
    }

    /**
     * Set only in onOpen, so null means that the next send has to connect first.
     */
    private var mWebSocket: WebSocket? = null

    /**
     * Only one request is tracked at a time, and a later send replaces it even if the earlier one
     * had not finished.
     */
    private var mCurRequest: AudioRequest? = null

    /**
     * Stops a second socket from being opened while a handshake is pending; open, close and
     * failure all reset it.
     */
    private var isConnecting: Boolean = false

    /**
     * Kept so that release can cancel a handshake that has not finished yet.
     */
    private var mConnectingSocket: WebSocket? = null

    @Synchronized
    private fun sendAfterConnect(webSocket: WebSocket) {
        Blog.d(TAG, "sendAfterConnect() called ${mCurRequest?.requestId}")
        // If the request was already cleared, for example by an error, nothing is sent.
        val request = mCurRequest ?: return
        val byteArray = request.toByteArray()
        // The whole protobuf request goes out as one binary frame.
        webSocket.send(byteArray.toByteString(0, byteArray.size))
    }

    /**
     *  和语音服务把长链条通
     */
    @Synchronized
    private fun connect() {
        Blog.d(TAG, "connect() called")
        val request: Request = Request.Builder()
            .url(BackendEnv.instance.hOST.speechUrl)
            .build()
        isConnecting = true
        mConnectingSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                Blog.d(TAG, "onOpen() called with:  response = [$response]")

                // Locks the outer client, since this here is the listener, so the socket is stored
                // and sent on under the same lock that send uses.
                synchronized(this@WebSocketClient) {
                    mWebSocket = webSocket

                    // Sends the request that is current at open time, so if send was called
                    // several times while connecting, only the last request goes out.
                    sendAfterConnect(webSocket)

                    isConnecting = false
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                Blog.d(TAG, "onClosed() called with:  code = [$code], reason = [$reason]")

                mWebSocket = null
                notifySpeechError(ApiException(code, reason))
                isConnecting = false
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                // Drops the connection without finishing the close handshake, and reports the
                // close as an error for the current request.
                webSocket.cancel()

                mWebSocket = null
                notifySpeechError(ApiException(code, reason))
                isConnecting = false
                Blog.d(TAG, "onClosing() called with:  code = [$code], reason = [$reason]")
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                try {
                    val audioResponse = AudioResponse.parseFrom(bytes.toByteArray())
                    Blog.d(
                        TAG,
                        "onMessage() called with:  response=${
                            TextFormat.printToUnicodeString(
                                audioResponse
                            )
                        }"
                    )
                    // Code 0 is success, and several partial results may arrive before one is
                    // marked completed.
                    if (audioResponse.code == 0) {
                        notifySpeechResult(audioResponse)
                    } else {
                        notifySpeechError(ApiException(audioResponse.code, audioResponse.msg))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Blog.d(TAG, "onMessage() : Exception e=$e")
                    // Parse failures take the same error path as server error codes.
                    notifySpeechError(e)
                }
            }

            // Text frames are only logged and never reach the callback.
            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                Blog.d(TAG, "onMessage() called with:  text = [$text]")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                t.printStackTrace()
                Blog.d(TAG, "onFailure() called with:  t = [$t], response = [$response]")

                mWebSocket = null
                isConnecting = false
                // mWebSocket stays null after a failure, so the next send reconnects.
                notifySpeechError(t)
            }
        })
    }

    @Synchronized
    fun notifySpeechResult(audioResponse: AudioResponse) {
        Blog.d(TAG, "notifySpeechEvent() called with: audioResponse = [${audioResponse.requestId}]")
        // The callback is posted to the main thread, while the state changes happen here under the
        // lock.
        AppExecutors.instance.mainThread().execute {
            callback.onSpeechToTextResult(audioResponse)
        }
        // Only the final response ends the request, so inProgress stays true through the partial
        // results.
        if (audioResponse.completed) {
            mCurRequest = null
        }
    }

    @Synchronized
    fun notifySpeechError(t: Throwable) {
        val requestId = mCurRequest?.requestId
        Blog.d(TAG, "notifySpeechError() called with: t = [$t] ,$requestId ")
        // The error is delivered only when a request is current, and the captured request is
        // passed to the callback even though the field is cleared right after.
        mCurRequest?.let {
            AppExecutors.instance.mainThread().execute {
                callback.onSpeechToTextError(it,t)
            }
        }
        // Clearing here stops a second report: onClosing and then onClosed both call this method,
        // and the second call finds null and posts nothing.
        mCurRequest = null
    }

    /**
     * 开始语音识别
     * @param audioRequest
     */
    @Synchronized
    fun send(audioRequest: AudioRequest) {
        Blog.d(TAG, "sendRequest: audioRequest=$audioRequest")
        val webSocket = mWebSocket
        mCurRequest = audioRequest
        if (webSocket == null) {
            // While a handshake is pending, the new request just waits for onOpen to send it.
            if (!isConnecting) {
                connect()
            }
            Blog.d(TAG, "sendRequest: mWebSocket == null,connect $isConnecting")
        } else {
            sendAfterConnect(webSocket)
        }
    }

    @Synchronized
    fun inProgress(): Boolean {
        return mCurRequest != null
    }

    @Synchronized
    fun release() {
        Blog.d(TAG, "release: ")
        // Cancels both the open socket and any socket still handshaking, then drops all state so
        // the next send reconnects.
        mWebSocket?.cancel()
        mConnectingSocket?.cancel()
        mConnectingSocket = null
        mCurRequest = null
        mWebSocket = null
    }
}
