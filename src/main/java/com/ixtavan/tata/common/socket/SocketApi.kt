/*
 * Builds binary request frames for the websocket and sends them through one NewWebSocketClient
 * held by the instance. Each request starts with the output of getHeaders, a length-prefixed
 * protobuf Headers block that names the command path and a request id, and the protobuf body bytes
 * follow directly after it. Most methods send at once, but getLoginRequest only returns its frame
 * to the caller. Live transcription (with or without role) and GPT text are split into Begin, data
 * and End frames under one command path, and gptRequestId carries the GPT id from start to end.
 * One lastLogTime throttles debug logging across the three high-frequency audio methods.
 */
package com.ixtavan.tata.common.socket

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.utils.Blog
import com.google.protobuf.ByteString
import common.Headers
import common.LoginRequest
import common.Ping
import gpt.GetGptTextRequest
import java.nio.ByteBuffer
import java.util.UUID
import silent_reply.SilentReplyRequest
import speech.AudioRequest
import speech.LiveAudioTranscribeWithRoleRequest
import speech.RealTimeAudioRequest
import team_message_receipt.TeamMessageReceiptDetailRequestDto
import team_message_receipt.TeamMessageReceiptRequestDto
import team_message_receipt.TeamMessageReceiptSaveListRequest

class SocketApi {
    /**
     * Time of the last throttled log line, shared by audioTranscribe and both live data methods,
     * so a log from any one of them within 1000 ms suppresses the others.
     */
    private var lastLogTime: Long = 0L
    /**
     * Written by gptTextRequestStart and read by gptTextRequestEnd; a newer start overwrites the
     * earlier id.
     */
    private var gptRequestId: String? = null
    /**
     * Created once per SocketApi, so the shared instance below holds a single client for every
     * method.
     */
    private val webSocketClient = NewWebSocketClient()

    companion object {
        private const val TAG = "SocketApi"

        @JvmStatic
        @get:JvmName("sharedInstance")
        val instance: SocketApi by lazy {
            SocketApi()
        }

        // Gives Java callers a static getInstance() as well as sharedInstance().
        @JvmStatic
        fun getInstance() = instance
    }

    fun connect() {
        webSocketClient.connect()
    }

    /**
     * Builds the login frame but does not send it, so the caller must put the returned bytes on
     * the socket; the token field is the current access token with a Bearer prefix.
     */
    fun getLoginRequest(): ByteArray {
        Blog.d(TAG, "login: ")
        val headers = getHeaders("/link/login")
        val body = LoginRequest.newBuilder()
            .setToken("Bearer ${AuthManager.instance.accessToken}")
            .build()
        // the request carries the access token, so it is not logged
        Blog.d(TAG, "getLoginRequest: ")
        return headers + body.toByteArray()
    }

    fun ping() {
        val headers = getHeaders("/link/ping")
        val body = Ping.newBuilder()
            .setTimestamp(System.currentTimeMillis())
            .build()
        Blog.d(TAG, "ping: ")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    fun logout() {
        Blog.d(TAG, "logout: ")
        // The frame is just the length prefix and the headers, and the prefix counts only the
        // headers.
        val headers = getHeaders("/link/logout")
        // body 为空
        webSocketClient.sendRequest(headers)
    }

    /**
     * One-shot transcription request for the audio at audioUrl, with the format fixed to "2" and
     * the caller's duration and msgId.
     */
    fun audioTranscribe(requestId: String, msgId: String, audioUrl: String, duration: Int) {
        val headers = getHeaders("/audio/transcribe", requestId)
        val body = AudioRequest.newBuilder().setAudioUrl(audioUrl)
            .setAudioFormat("2")
            .setDuration(duration)
            .setMsgId(msgId)
            .build()
        // Example: calls at 0 ms, 600 ms and 1200 ms log only at 0 and 1200, because the check is
        // strictly greater than 1000.
        if (System.currentTimeMillis() - lastLogTime > 1000) {
            // 每秒最多输出一条日志
            Blog.d(TAG, "audioTranscribe: $audioUrl, $duration, $msgId")
            lastLogTime = System.currentTimeMillis()
        }
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    /**
     * Opens a live stream in wav format with partial hypotheses requested; requestId goes into
     * both the header and Begin, and the data and End methods take the same id.
     */
    fun liveAudioTranscribeBegin(requestId: String) {
        val headers = getHeaders("/audio/liveTranscribe", requestId)
        val begin = RealTimeAudioRequest.Begin.newBuilder()
            .setAudioFormat("wav")
            .setNeedPartialHypothesis(true)
            .setRequestId(requestId).build()
        val body = RealTimeAudioRequest.newBuilder()
            .setBegin(begin).build()
        Blog.d(TAG, "liveAudioTranscribeBegin: $requestId")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    fun liveAudioTranscribeWithRoleBegin(requestId: String, documentId: String) {
        val headers = getHeaders("/audio/liveTranscribeWithRole", requestId)
        val begin = LiveAudioTranscribeWithRoleRequest.Begin.newBuilder()
            .setRequestId(requestId)
            .setDocumentId(documentId)
            .build()
        val body = LiveAudioTranscribeWithRoleRequest.newBuilder()
            .setBegin(begin).build()
        Blog.d(TAG, "liveAudioTranscribeWithRoleBegin: $requestId")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    /**
     * Sends an End with finished set under the same command path as Begin, which closes the stream
     * that requestId identifies.
     */
    fun liveAudioTranscribeEnd(requestId: String) {
        val headers = getHeaders("/audio/liveTranscribe", requestId)
        val end = RealTimeAudioRequest.End.newBuilder()
            .setFinished(true).build()
        val body = RealTimeAudioRequest.newBuilder()
            .setEnd(end).build()
        Blog.d(TAG, "liveAudioTranscribeEnd: $requestId")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    fun liveAudioTranscribeWithRoleEnd(requestId: String) {
        val headers = getHeaders("/audio/liveTranscribeWithRole", requestId)
        val end = LiveAudioTranscribeWithRoleRequest.End.newBuilder()
            .setFinished(true).build()
        val body = LiveAudioTranscribeWithRoleRequest.newBuilder()
            .setEnd(end).build()
        Blog.d(TAG, "liveAudioTranscribeWithRoleEnd: $requestId")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    fun liveAudioTranscribeWithRoleData(data: ByteArray, requestId: String) {
        val headers = getHeaders("/audio/liveTranscribeWithRole", requestId)
        // copyFrom copies the chunk, so the caller can refill its buffer once this returns.
        val audio = ByteString.copyFrom(data)
        val body = LiveAudioTranscribeWithRoleRequest.newBuilder()
            .setAudio(audio).build()
        if (System.currentTimeMillis() - lastLogTime > 1000) {
            Blog.d(TAG, "liveAudioTranscribeWithRoleData: $requestId")
            lastLogTime = System.currentTimeMillis()
        }
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    fun liveAudioTranscribeData(data: ByteArray, requestId: String) {
        val headers = getHeaders("/audio/liveTranscribe", requestId)
        // Same framing as the role variant but with a RealTimeAudioRequest body and the
        // /audio/liveTranscribe path.
        val audio = ByteString.copyFrom(data)
        val body = RealTimeAudioRequest.newBuilder()
            .setAudio(audio).build()
        if (System.currentTimeMillis() - lastLogTime > 1000) {
            Blog.d(TAG, "liveAudioTranscribeData: $requestId")
            lastLogTime = System.currentTimeMillis()
        }
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    /**
     * Converts each receipt with toTeamMessageReceiptSaveRequest, sends them all in one saveList
     * frame and returns the UUID it put in that frame's header.
     */
    fun saveReceiptList(teamMessageReceiptList: List<LargeTeamMessageReceipt>): String {
        val messageReceiptList =
            teamMessageReceiptList.map { it.toTeamMessageReceiptSaveRequest() }
        val body =
            TeamMessageReceiptSaveListRequest.newBuilder().addAllMessageReceiptList(messageReceiptList).build()
        Blog.d(TAG, "saveReceiptListRequest: $body")
        val requestId = UUID.randomUUID().toString()
        val headers = getHeaders("/teamMessageReceipt/saveList", requestId)
        webSocketClient.sendRequest(headers + body.toByteArray())
        return requestId
    }

    fun getReceipts(teamId: String, ids: List<String>) {
        // No id is passed, so getHeaders makes a random one that the caller never sees.
        val headers = getHeaders("/teamMessageReceipt/getReceiptCount")
        val body = TeamMessageReceiptRequestDto.newBuilder()
            .setTeamImId(teamId)
            .addAllMessageIds(ids)
            .build()
        Blog.d(TAG, "getReceipts: $body")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    fun getReceiptDetail(teamId: String, messageId: String) {
        val headers = getHeaders("/teamMessageReceipt/getReceiptDetail")
        val body = TeamMessageReceiptDetailRequestDto.newBuilder()
            .setTeamImId(teamId)
            .setMessageId(messageId)
            .build()
        Blog.d(TAG, "getReceiptDetail: $body")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    /**
     * Starts a GPT text stream; the select text field takes noteContent, and requestId is stored
     * for gptTextRequestEnd.
     */
    fun gptTextRequestStart(
        wordId: String,
        prompt: String,
        noteContent: String,
        requestId: String
    ) {
        val headers = getHeaders("/gpt/getText", requestId)
        val begin = GetGptTextRequest.Begin.newBuilder()
            .setRequestId(requestId)
            .setPrompt(prompt)
            .setWordId(wordId)
            .setSelectText(noteContent)
            .build()
        val body = GetGptTextRequest.newBuilder()
            .setBegin(begin).build()
        Blog.d(TAG, "gptTextRequestStart: $requestId, $wordId, $prompt, $noteContent")
        gptRequestId = requestId
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    fun gptTextRequestEnd() {
        // The End header reuses the id passed to the last gptTextRequestStart call.
        val requestId = gptRequestId ?: UUID.randomUUID().toString()
        val headers = getHeaders("/gpt/getText", requestId)
        val end = GetGptTextRequest.End.newBuilder()
            .setFinished(true).build()
        val body = GetGptTextRequest.newBuilder()
            .setEnd(end).build()
        Blog.d(TAG, "gptTextRequestEnd: $requestId")
        webSocketClient.sendRequest(headers + body.toByteArray())
    }

    /**
     * Enter and exit differ only in command path; both wrap teamImId in a SilentReplyRequest body.
     */
    fun sendAllMemberTeamEnterRequest(teamImId: String = "") {
        Blog.d(TAG, "sendAllMemberTeamEnterRequest: $teamImId")
        val headers = getHeaders("/allPartnerTeam/enter")
        val enterRequest = SilentReplyRequest.newBuilder().setTeamImId(teamImId).build()
        webSocketClient.sendRequest(headers + enterRequest.toByteArray())
    }

    fun sendAllMemberTeamExitRequest(teamImId: String = "") {
        Blog.d(TAG, "sendAllMemberTeamExitRequest: $teamImId")
        val headers = getHeaders("/allPartnerTeam/exit")
        val exitRequest = SilentReplyRequest.newBuilder().setTeamImId(teamImId).build()
        webSocketClient.sendRequest(headers + exitRequest.toByteArray())
    }

    /**
     * The default requestId is evaluated on each call, so every call without one gets a new UUID.
     * Example: if Headers serializes to 60 bytes, the prefix is 00 00 00 3C and the frame is 64
     * bytes plus the body.
     */
    fun getHeaders(cmd: String, requestId: String = UUID.randomUUID().toString()): ByteArray {
        val headerBytes = Headers.newBuilder()
            .putHeaders("cmd", cmd)
            .putHeaders("requestId", requestId)
            .build().toByteArray()
        // 4-byte big-endian length prefix followed by the serialized headers
        val lengthBytes = ByteBuffer.allocate(4).putInt(headerBytes.size).array()
        return lengthBytes + headerBytes
    }
}
