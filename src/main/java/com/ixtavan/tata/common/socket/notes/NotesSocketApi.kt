/*
 * Streams meeting audio to a transcription service over a websocket and uses voice activity
 * detection to open and close transcription sessions. Each audio chunk is checked on a
 * single-thread executor. The first chunk with speech creates a requestId and sends a Begin frame,
 * and each chunk with speech is then sent as an audio frame tagged with that id. A run of silent
 * chunks sends an End frame and clears the id. connect must run before audio is fed, because
 * chunks submitted while the executor is null are dropped.
 */
package com.ixtavan.tata.common.socket.notes

import android.text.TextUtils
import com.ixtavan.tata.common.socket.SocketApi
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.VadHelper
import com.ixtavan.tata.library.utils.Blog
import com.google.protobuf.ByteString
import common.LoginRequest
import common.Ping
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic
import speech.RealTimeAudioRequest

/**
 *
 * @description: 智记
 */
class NotesSocketApi {

    private val webSocketClient: NotesWebSocketClient = NotesWebSocketClient()

    /**
     * Created in connect and nulled in release, so the speech and silence state is updated by one
     * thread at a time.
     */
    private var executors: ExecutorService? = null

    fun connect(meetingId: String) {
        if (executors == null) {
            executors = Executors.newSingleThreadExecutor()
        }
        webSocketClient.setConnecting(false)
        webSocketClient.connect(meetingId)
    }

    fun release() {
        webSocketClient.release()
        // Queued after any pending frames, so the next meeting starts with no open session.
        executors?.execute {
            requestId = ""
            noiseCount.set(0)
        }
        // shutdown still lets queued tasks finish, including the reset above; chunks arriving
        // later are silently ignored because executors is now null.
        executors?.shutdown()
        executors = null
    }

    /**
     * Rebuilt on every read, so it carries the current access token: the /link/login header
     * followed by the LoginRequest bytes.
     */
    val loginRequest: ByteArray
        get() {
            Blog.d("NotesSocketApi", "login: ")
            val url = "/link/login"
            val headMsgBytes = SocketApi.getInstance().getHeaders(url)
            val build = LoginRequest.newBuilder().setToken("Bearer " + AuthManager.getInstance().accessToken).build()
            Blog.d("NotesSocketApi", "getLoginRequest: $build")
            val msgBodyBytes = build.toByteArray()
            return headMsgBytes + msgBodyBytes
        }

    fun ping() {
        val url = "/link/ping"
        val headMsgBytes = SocketApi.getInstance().getHeaders(url)
        val build = Ping.newBuilder().setTimestamp(System.currentTimeMillis()).build()
        val msgBodyBytes = build.toByteArray()
        webSocketClient.sendRequest(headMsgBytes + msgBodyBytes)
    }

    fun logout() {
        Blog.d("NotesSocketApi", "logout: ")
        val url = "/link/logout"
        val headMsgBytes = SocketApi.getInstance().getHeaders(url)
        // Logout is only the header, with no protobuf body.
        webSocketClient.sendRequest(headMsgBytes)
    }

    /**
     * 第一帧，init音频转写会话
     */
    private fun liveAudioTranscribeBegin(requestId: String) {
        val headMsgBytes = SocketApi.getInstance().getHeaders("/audio/liveTranscribe", requestId)
        val build = RealTimeAudioRequest.Begin.newBuilder()
                .setAudioFormat("wav")
                .setNeedPartialHypothesis(true)
                .setRequestId(requestId)
                .build()
        val buildProto = RealTimeAudioRequest.newBuilder().setBegin(build).build()
        Blog.d("NotesSocketApi", "liveAudioTranscribeBegin: $requestId")
        val msgBodyBytes = buildProto.toByteArray()
        webSocketClient.sendRequest(headMsgBytes + msgBodyBytes)
    }

    /**
     * 结束帧
     */
    fun liveAudioTranscribeEnd() {
        // Uses whatever requestId holds now; with no open session that is the empty string.
        val headMsgBytes = SocketApi.getInstance().getHeaders("/audio/liveTranscribe", requestId)
        val build = RealTimeAudioRequest.End.newBuilder()
                .setFinished(true)
                .build()
        val buildProto = RealTimeAudioRequest.newBuilder()
                .setEnd(build)
                .build()
        Blog.d("NotesSocketApi", "liveAudioTranscribeEnd: $requestId")
        val msgBodyBytes = buildProto.toByteArray()
        webSocketClient.sendRequest(headMsgBytes + msgBodyBytes)
    }

    /**
     * 语音数据
     */
    fun liveAudioTranscribeData(data: ByteArray, vadHelper: VadHelper, vadListener: NotesVadListener?) {
        executors?.execute {
            val shorts: ShortArray = convertBytesToShorts(data)
            // 判断一段音频中是否有语音片段
            val haveSpeech = vadHelper.isSpeech(shorts)
            if (haveSpeech) {
                noiseCount.set(0)
                // Acts only when no session is open, so Begin is sent once per session and always
                // before this chunk's audio frame.
                onSpeechBegin(vadListener)
                sendSpeechData(data)
            } else {
                // Example: silent chunks 1 to 14 do nothing, and chunk 15 closes an open session,
                // which resets the count. With no session open, the count climbs to 16 and is
                // reset here, so the cycle repeats.
                val incrementAndGet = noiseCount.incrementAndGet()
                if (incrementAndGet == 15) {
                    onSpeechEnd(vadListener)
                    return@execute
                }
                if (incrementAndGet > 15) {
                    noiseCount.set(0)
                }
            }
        }
    }

    private fun onSpeechBegin(vadListener: NotesVadListener?) {
        if (TextUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString()
            liveAudioTranscribeBegin(requestId)
            Blog.d("NotesSocketApi", "开始智记.$requestId")
            vadListener?.onSpeechBegin()
        }
    }

    /**
     * Does nothing when no session is open, so a mute after silence has already closed the session
     * sends no second End frame.
     */
    private fun onSpeechEnd(vadListener: NotesVadListener?) {
        if (!TextUtils.isEmpty(requestId)) {
            liveAudioTranscribeEnd()
            Blog.d("NotesSocketApi", "结束智记.$requestId")
            requestId = ""
            noiseCount.set(0)
            vadListener?.onSpeechEnd()
        }
    }

    private fun sendSpeechData(data: ByteArray) {
        val headMsgBytes = SocketApi.getInstance().getHeaders("/audio/liveTranscribe", requestId)
        val copyFrom = ByteString.copyFrom(data)
        val buildProto = RealTimeAudioRequest.newBuilder()
                .setAudio(copyFrom)
                .build()
        Blog.d("NotesSocketApi", "liveAudioTranscribeData: " + requestId + " size=" + copyFrom.size())
        val msgBodyBytes = buildProto.toByteArray()
        webSocketClient.sendRequest(headMsgBytes + msgBodyBytes)
    }

    /**
     * 由于mute 导致的语音断开
     */
    fun sendSpeechEndBecauseOfMute(vadListener: NotesVadListener?) {
        // Queued behind pending chunks so the End frame follows any audio already submitted.
        executors?.execute {
            onSpeechEnd(vadListener)
        }
    }

    /**
     * The empty string means no open session. It is written on the executor thread, and the reset
     * in release also runs there.
     */
    @Volatile
    private var requestId: String = ""

    private var noiseCount = AtomicInteger(0)

    // 小端序 16 位 PCM 字节转 short
    private fun convertBytesToShorts(byteArray: ByteArray): ShortArray {
        // An odd trailing byte is dropped; for example, 5 bytes give 2 samples.
        val shortArray = ShortArray(byteArray.size / 2)
        for (i in shortArray.indices) {
            val low = (byteArray[i * 2].toInt() and 0xFF).toShort()
            // The high byte keeps its sign through toInt. Bytes 0x34,0x12 give 0x1234, and bytes
            // 0xFF,0xFF give 255 + (-256) = -1.
            val high = (byteArray[i * 2 + 1].toInt() shl 8).toShort()
            shortArray[i] = (low + high).toShort()
        }
        return shortArray
    }


    companion object {

        @JvmStatic
        fun getInstance(): NotesSocketApi {
            return instance
        }

        @get:JvmName("instance")
        val instance: NotesSocketApi by lazy { NotesSocketApi() }

    }
}
