/*
 * Declares the IM layer the room kit builds on: SDK initialisation, login and logout, chatroom
 * joining, history, member queries and message sending, file upload and attachment download, and
 * session message history, unread and deletion operations. Results come back through an
 * NECallback, usually the last argument. Many operations are suspend functions, so callers need a
 * coroutine. Events flow the other way, through listener interfaces that are added and removed in
 * pairs and through two observe functions that take plain lambdas. The companion's getInstance is
 * the factory for an implementation.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import android.content.Context
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEIMServerConfig
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum
import com.netease.yunxin.kit.roomkit.api.service.NEFileTransferListener
import com.netease.yunxin.kit.roomkit.api.service.NERoomSessionMessage
import com.netease.yunxin.kit.roomkit.impl.repository.BaseRepository
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.io.File

/**
 * File-private, so the LOG_TAG constants in other files of this package do not clash with it.
 */
private const val LOG_TAG = "IMRepository"

interface IMRepository : BaseRepository {
    fun initialize(
        context: Context, roomKitOptions: NERoomKitOptions,
        serverConfig: NEIMServerConfig, callback: NECallback<Unit>
    )

    fun addSessionMessageAllDeletedListener(listener: IMSessionMessageAllDeletedListener)

    fun removeSessionMessageAllDeletedListener(listener: IMSessionMessageAllDeletedListener)

    fun addSessionMessageDeletedListener(listener: IMSessionMessageDeletedListener)

    fun removeSessionMessageDeletedListener(listener: IMSessionMessageDeletedListener)

    fun addSessionChangeListener(listener: IMRecentSessionListener)

    fun removeSessionChangeListener(listener: IMRecentSessionListener)

    fun addAuthListener(listener: IMAuthListener)

    fun removeAuthListener(listener: IMAuthListener)

    fun addChatroomMessageListener(listener: IMChatroomMessageListener)

    fun removeChatroomMessageListener(listener: IMChatroomMessageListener)

    fun addFileTransferListener(listener: NEFileTransferListener)

    fun removeFileTransferListener(listener: NEFileTransferListener)

    fun addChatroomOnlineStatusChangeListener(listener: IMChatroomOnlineStatusChangeListener)

    fun removeChatroomOnlineStatusChangeListener(listener: IMChatroomOnlineStatusChangeListener)

    /**
     * Takes a plain lambda rather than a listener object; SessionEventsHandler has exactly this
     * function type and can be passed here.
     */
    fun observeReceiveSessionData(action: (List<IMCustomSessionMessage>) -> Unit)

    /**
     * Pass-through data arrives as a raw string, and any parsing is up to the action.
     */
    fun observePassThroughData(action: (String) -> Unit)

    fun login(account: String, imStaticToken: String, appKey: String, callback: NECallback<Unit>)

    /**
     * Takes the same inputs as login plus an authType, which is passed as a plain string rather
     * than an enum.
     */
    fun loginByAuthType(
        account: String,
        imStaticToken: String,
        appKey: String,
        authType: String,
        callback: NECallback<Unit>
    )

    fun logout(callback: NECallback<Unit>)

    /**
     * Start time, limit, direction and message types all come from options; results arrive as
     * NERoomChatMessage lists rather than raw SDK messages.
     */
    suspend fun fetchChatroomHistoryMessages(
        chatroomId: String,
        options: IMHistoryMessageSearchOption,
        roomType: NEChatroomType,
        callback: NECallback<List<NERoomChatMessage>>
    )

    /**
     * Uses the same option type as the plain fetch; the tags field of that type is an empty list
     * unless the caller sets it.
     */
    suspend fun fetchChatroomHistoryMessagesByTags(
        chatroomId: String,
        options: IMHistoryMessageSearchOption,
        roomType: NEChatroomType,
        callback: NECallback<List<NERoomChatMessage>>
    )

    /**
     * tags, notifyTargetTags and callback are nullable, so a caller can join without tags and
     * without waiting for a result.
     */
    suspend fun joinChatroom(
        chatroomId: String,
        nickname: String,
        avatar: String,
        tags: String?,
        notifyTargetTags: String?,
        callback: NECallback<Unit>?
    )

    /**
     * Neither suspends nor takes a callback, so callers get no completion or error signal from
     * this call.
     */
    fun leaveChatroom(chatroomId: String)

    /**
     * type, time and limit page through members by query type; results keep the SDK's
     * ChatRoomMember type instead of being converted.
     */
    suspend fun fetchChatRoomMembers(
        chatroomId: String,
        type: MemberQueryType,
        time: Long,
        limit: Int,
        callback: NECallback<List<ChatRoomMember>>
    )

    suspend fun fetchChatRoomMembersByIds(
        chatroomId: String,
        accounts: List<String>,
        callback: NECallback<List<ChatRoomMember>>
    )

    /**
     * senderExtension has a default but comes before the required chatroomType, so a caller that
     * skips it must pass chatroomType and later arguments by name. Implementations inherit these
     * defaults, because Kotlin does not let an overriding function declare its own.
     */
    suspend fun sendChatroomTextMessage(
        chatroomId: String,
        receivers: List<String>,
        message: String,
        senderExtension: Map<String, Any?>? = null,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * Takes a local imagePath plus a messageKey, neither of which the text variant has; the file
     * variant below has the same shape.
     */
    suspend fun sendChatroomImageMessage(
        chatroomId: String,
        receivers: List<String>,
        messageKey: String,
        imagePath: String,
        senderExtension: Map<String, Any?>? = null,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    suspend fun sendChatroomFileMessage(
        chatroomId: String,
        receivers: List<String>,
        messageKey: String,
        filePath: String,
        senderExtension: Map<String, Any?>? = null,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * Unlike the other send functions it takes no receivers list.
     */
    suspend fun sendBroadcastCustomMessage(
        chatroomId: String,
        message: String,
        senderExtension: Map<String, Any?>? = null,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * On success the callback carries a String result; uploadLogs below reports the same way but
     * takes no file argument.
     */
    suspend fun uploadFile(file: File, mimeType: String, callback: NECallback<String>)

    suspend fun uploadLogs(callback: NECallback<String>)

    /**
     * Does not suspend; the message is named by its UUID, the same key that
     * IMChatroomMessageListener uses for attachment progress.
     */
    fun downloadAttachment(
        messageUuid: String,
        thumb: Boolean,
        callback: NECallback<Unit>? = null
    )

    /**
     * Names the download by the same message UUID that downloadAttachment was given.
     */
    fun cancelDownloadAttachment(
        messageUuid: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * Has no callback, so this signature gives the caller no way to learn of a failure.
     */
    suspend fun updateMyChatroomInfo(chatroomId: String, nickname: String)
    /**
     * As in joinChatroom, tags is a single string and notifyTargetTags may be null.
     */
    suspend fun updateChatroomTags(
        chatroomId: String,
        tags: String,
        notifyTargetTags: String?,
        callback: NECallback<Unit>?
    )

    /**
     * The only session-message call in this group that does not suspend; results come as
     * NERoomSessionMessage lists.
     */
    fun getSessionMessagesHistory(
        param: NERoomGetSessionMessagesHistoryParam,
        callback: NECallback<List<NERoomSessionMessage>>?
    )

    suspend fun queryUnreadMessageList(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        callback: NECallback<List<NERoomSessionMessage>>?
    )

    suspend fun clearUnreadCount(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        callback: NECallback<Unit>?
    )

    /**
     * Acts on the ids in messageIdList within one session; each call in this group addresses a
     * session by its id plus an NERoomSessionTypeEnum.
     */
    suspend fun deleteSessionMessage(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        messageIdList: List<String>,
        callback: NECallback<Unit>?
    )

    suspend fun deleteAllSessionMessage(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        callback: NECallback<Unit>?
    )

    companion object {
        // Builds a new IMRepositoryImplV2 on every call instead of caching one.
        internal fun getInstance(): IMRepository {
            // Major version is the part before the first '.'
            val needSplitATest = version
                .takeWhile { it != '.' }
                .toInt() >= 10

            // For an SDK version of "10.2.1" the text before the first dot is "10", so the logged
            // flag is true, while "9.8.0" gives false; toInt throws if that part is not a plain
            // integer.
            RoomLog.i(
                LOG_TAG,
                "getInstance: $version $needSplitATest"
            )
            return IMRepositoryImplV2()
        }

        // Read from the IM SDK once, when the companion object is first initialised, so every
        // getInstance call logs the same string.
        val version: String = NIMClient.getSDKVersion()
    }
}
