/*
 * Decodes one binary socket frame into a typed response and publishes it on the default EventBus.
 * parse reads the length prefix and decodes the Headers message, which supplies requestId, cmd,
 * code and msg. It then chooses the protobuf payload type from the cmd string and pairs the
 * payload with a Header in a wrapper. Frames with an unrecognised cmd are logged and dropped. Any
 * exception raised while decoding is caught and logged here, so it never reaches the caller.
 */
package com.ixtavan.tata.common.socket

import com.ixtavan.tata.library.utils.Blog
import common.Headers
import common.LoginResponse
import common.LogoutResponse
import common.Pong
import gpt.GetGptTextResponse
import java.nio.ByteBuffer
import okio.ByteString
import org.greenrobot.eventbus.EventBus
import silent_reply.SilentReplyResponse
import speech.AudioResponse
import speech.LiveAudioTranscribeWithRoleResponse
import speech.RealTimeAudioResponse
import team_message_receipt.TeamMessageReceiptDetailResponseDto
import team_message_receipt.TeamMessageReceiptResponseMap
import team_message_receipt.TeamMessageReceiptSaveListResponse

class ResponseParser {
    fun parse(bytes: ByteString) {
        try {
            // Frame layout: 4-byte header length, protobuf Headers, then the command payload
            val data = bytes.toByteArray()
            // ByteBuffer reads big-endian by default. A frame shorter than 4 bytes throws here and
            // lands in the catch block.
            val headerSize = ByteBuffer.wrap(data, 0, 4).int

            // The inclusive range 4..headerSize+3 yields exactly headerSize bytes after the
            // prefix. For example, headerSize 10 takes indices 4 through 13. A headerSize of 0
            // gives the empty range 4..3, which parses as an empty Headers. A size past the end of
            // the frame throws.
            val headerBytes = data.sliceArray(4..headerSize + 3)
            val headers = common.Headers.parseFrom(headerBytes)

            // A missing key becomes "", so a frame without a cmd header falls through to the else
            // branch.
            val requestId = headers.getHeadersOrDefault("requestId", "")
            val cmd = headers.getHeadersOrDefault("cmd", "")
            val code = headers.getHeadersOrDefault("code", "")
            val msg = headers.getHeadersOrDefault("msg", "")

            // The payload starts right after the header: with headerSize 10 it runs from index 14
            // to the end. A frame that ends at the header gives an empty payload, which parses to
            // the message's default instance.
            val payloadData = data.sliceArray(headerSize + 4 until data.size)
            Blog.d("SocketApi", "cmd=$cmd, requestId=$requestId,code=$code,msg=$msg")

            val header = Header(code, msg, requestId, cmd)
            // Each branch must pair the payload message type with the wrapper subscribers expect
            // for that cmd.
            val responseWrapper: BaseResponseWrapper<*>? = when (cmd) {
                "/audio/transcribe" -> {
                    val response = AudioResponse.parseFrom(payloadData)
                    AudioResponseWrapper(header, response)
                }
                "/audio/liveTranscribe" -> {
                    val response = RealTimeAudioResponse.parseFrom(payloadData)
                    RealTimeAudioResponseWrapper(header, response)
                }
                "/link/ping" -> {
                    val response = Pong.parseFrom(payloadData)
                    PongResponseWrapper(header, response)
                }
                "/gpt/getText" -> {
                    val response = GetGptTextResponse.parseFrom(payloadData)
                    GetGptTextResponseWrapper(header, response)
                }
                "/link/login" -> {
                    val response = LoginResponse.parseFrom(payloadData)
                    LoginResponseWrapper(header, response)
                }
                "/link/logout" -> {
                    val response = LogoutResponse.parseFrom(payloadData)
                    LogoutResponseWrapper(header, response)
                }
                "/allPartnerTeam/messageEmojiChange" -> {
                    val response = SilentReplyResponse.parseFrom(payloadData)
                    AllMemberTeamMsgChangeResponseWrapper(header, response)
                }
                "/audio/liveTranscribeWithRole" -> {
                    val response = LiveAudioTranscribeWithRoleResponse.parseFrom(payloadData)
                    LiveAudioTranscribeWithRoleResponseWrapper(header, response)
                }
                "/teamMessageReceipt/saveList" -> {
                    val response = TeamMessageReceiptSaveListResponse.parseFrom(payloadData)
                    TeamMessageReceiptSaveListResponseWrapper(header, response)
                }
                "/teamMessageReceipt/getReceiptDetail" -> {
                    val response = TeamMessageReceiptDetailResponseDto.parseFrom(payloadData)
                    TeamMessageReceiptDetailResponseDtoWrapper(header, response)
                }
                "/teamMessageReceipt/getReceiptCount" -> {
                    val response = TeamMessageReceiptResponseMap.parseFrom(payloadData)
                    TeamMessageReceiptResponseMapWrapper(header, response)
                }
                else -> null
            }
            // Subscribers tell responses apart by wrapper class and match replies to requests by
            // requestId in the Header.
            responseWrapper?.also {
                EventBus.getDefault().post(it)
            } ?: run {
                Blog.d(TAG, "parse: error responseWrapper= null,cmd=$cmd")
            }
        } catch (e: Exception) {
            // Malformed lengths or protobuf bytes are only logged, and the frame is discarded.
            e.printStackTrace()
            Blog.e( "parse: error ${e.message}")
        }
    }

    companion object {
        private const val TAG = "SocketApi"
    }
}
