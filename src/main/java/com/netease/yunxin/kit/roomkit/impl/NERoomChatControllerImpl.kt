/*
 * Connects the room's chat API to the IM chatroom layer for two chatrooms: the common one and the
 * waiting room. Their ids are read from RoomData on every call. Outgoing calls look up the
 * chatroom id by type and fail with 110001 when it is null. Most then switch to roomContextScope,
 * check isSupported again, and pass the request to IMRepository or NimRepository, usually through
 * a callback that reports an ApiEvent. Incoming IM events reach listeners that init registers only
 * if a chatroom id existed at construction; messages are converted to room message types and sent
 * on to room listeners. Sender and recipient accounts travel in each message's sender extension
 * under two fixed keys, and destroy removes both listeners and leaves the common chatroom.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.constant.MemberType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEChatroomMemberQueryType
import com.netease.yunxin.kit.roomkit.api.NERoomChatController
import com.netease.yunxin.kit.roomkit.api.NERoomChatEventType
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder
import com.netease.yunxin.kit.roomkit.api.model.NEYidunAntiSpamRes
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomCustomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomFileMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomImageMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessageListener
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomNotificationMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomOnlineStatusChangeListener
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomTextMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMHistoryMessageSearchOption
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.NERoomHistoryMessageSearchOption
import com.netease.yunxin.kit.roomkit.impl.model.RoomCustomMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomFileMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomImageMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberObserverImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomNotificationMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomTextMessages
import com.netease.yunxin.kit.roomkit.impl.repository.NimRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Gets launch(callback, action) from CoroutineRunner and destroy from IDestroyable. Chatroom ids
 * are read from roomData on each call, so ids set or cleared after construction affect later calls
 * but not whether the listeners were registered.
 */
class NERoomChatControllerImpl(
  val roomData: RoomData,
  private val roomListenerRegistry: ListenerRegistry<NERoomListener>,
  private val imRepository: IMRepository,
  private val retrofitNimService: NimRepository,
  private val roomContextScope: CoroutineScope,
  private val roomApiReporter: InRoomReporter,
  val retrofitRoomService: RoomRepository,
) :
  NERoomChatController,
  CoroutineRunner(),
  IDestroyable {
  var index = 0

  private val TAG = "RoomChatController"

  /**
   * The two keys are shared by buildMessageExtension, which writes them on send, and
   * parseChatroomMessageExtension, which reads them on receive.
   */
  companion object {
    const val EXTENSION_KEY_FROM_ACCOUNT = "fromAccount"
    const val EXTENSION_KEY_TO_ACCOUNTS = "toAccounts"
    /**
     * Reads the sender and recipients back from a sender extension. The sender falls back to an
     * empty string when the map or key is missing, and the recipients fall back to null. Example:
     * {fromAccount=u1, toAccounts=[u2]} gives (u1, [u2]); a null map gives ("", null).
     */
    fun parseChatroomMessageExtension(ext: Map<String, Any>?): Pair<String, List<String>?> {
      return Pair(ext?.get(EXTENSION_KEY_FROM_ACCOUNT)?.let { it as String } ?: "",
        ext?.get(EXTENSION_KEY_TO_ACCOUNTS)?.let { it as List<String> })
    }
  }

  /**
   * Captured once at construction and used only as the room argument of the recall request.
   */
  private val roomUuid = roomData.roomUuid

  /**
   * Passes every online status change straight to the room listeners. Unlike messageListener, it
   * does not compare the event with the current chatroom ids.
   */
  private val chatroomStatusChangeListener = object : IMChatroomOnlineStatusChangeListener {
    override fun onIMChatroomOnlineStatusChanged(chatRoomStatusChangeData: ChatRoomStatusChangeData) {
      roomListenerRegistry.notifyListeners(
        ChatroomOnlineStatusChanged(chatRoomStatusChangeData)
      )
    }

  }

  /**
   * Turns IM chatroom callbacks into room listener events; incoming messages are sorted by
   * chatroom and converted one by one into room message types.
   */
  private val messageListener = object : IMChatroomMessageListener {
    override fun onReceiveIMChatroomMessage(chatroomId: String, messages: List<IMChatroomMessage>) {
      // The chatroom type is chosen by comparing the incoming id with the ids held now. Messages
      // for any other chatroom are dropped by the early return. If both ids were equal, COMMON
      // would win because it is checked first.
      val curChatroomType = when {
        getChatroomId() == chatroomId -> {
          NEChatroomType.COMMON
        }

        getWaitingChatroomId() == chatroomId -> {
          NEChatroomType.WAITING_ROOM
        }

        else -> return
      }

      val messageList = mutableListOf<NERoomChatMessage>()
      messages.forEach {
        // The sender account used for every message type comes from the sender extension, not from
        // an SDK account field, so a message without fromAccount has sender "".
        val (from, to) = parseChatroomMessageExtension(it.senderExtension)
        // The display name falls back in order: the SDK nick, then the name of the member found in
        // uid2members under the extension's sender, then "". Example: fromNick null and from u1,
        // whose member name is Ann, gives Ann.
        val nick = if (!it.fromNick.isNullOrEmpty()) it.fromNick!! else (roomData.uid2members[from] as RoomMemberImpl?)?.name ?: ""
        val avatar = it.fromAvatar
        // The when has no else branch, so a message subclass not listed here adds nothing and is
        // skipped.
        when (it) {
          is IMChatroomTextMessage -> {
            // Text messages carry the text body; the sender extension is passed on unchanged so
            // listeners can read custom keys.
            messageList.add(
              RoomTextMessages(
                it.uuid,
                from,
                nick,
                avatar,
                to,
                it.text,
                it.time,
                curChatroomType,
                it.senderExtension
              )
            )
          }

          is IMChatroomCustomMessage -> {
            // Custom messages carry the raw attachment string untouched; no parsing happens here.
            messageList.add(
              RoomCustomMessages(
                it.uuid,
                from,
                nick,
                avatar,
                to,
                it.attachStr,
                it.time,
                curChatroomType,
                it.senderExtension
              )
            )
          }

          is IMChatroomImageMessage -> {
            // Image messages carry the file fields plus width and height, taken as reported by the
            // IM message.
            messageList.add(
              RoomImageMessages(
                it.uuid,
                from,
                nick,
                avatar,
                to,
                it.time,
                it.displayName,
                it.extension,
                it.md5,
                it.url,
                it.size,
                it.thumbPath,
                it.path,
                it.width,
                it.height,
                curChatroomType,
                it.senderExtension
              )
            )
          }

          is IMChatroomFileMessage -> {
            // File messages carry the same attachment fields as images, except width and height.
            messageList.add(
              RoomFileMessages(
                it.uuid,
                from,
                nick,
                avatar,
                to,
                it.time,
                it.displayName,
                it.extension,
                it.md5,
                it.url,
                it.size,
                it.thumbPath,
                it.path,
                curChatroomType,
                it.senderExtension
              )
            )
          }

          is IMChatroomNotificationMessage -> {
            // Only member enter, member exit and recall notifications get a specific event type.
            // Any other notification is still delivered, as UNDEFINED.
            val type = when (it.notificationType) {
              NotificationType.ChatRoomMemberIn -> {
                NERoomChatEventType.ENTER
              }

              NotificationType.ChatRoomMemberExit -> {
                NERoomChatEventType.EXIT
              }

              NotificationType.ChatRoomRecall -> {
                NERoomChatEventType.RECALL
              }

              else -> {
                NERoomChatEventType.UNDEFINED
              }
            }

            // The operator and targets are built from the notification's own account fields, not
            // from the extension's from and to. Each target's nick is taken by its position in
            // toAccounts, and it is "" when toNicks is null.
            messageList.add(
              RoomNotificationMessages(
                it.uuid,
                from,
                nick,
                avatar,
                to,
                it.time,
                type,
                it.fromAccount?.let { account -> RoomMemberObserverImpl(account, it.fromNick ?: "") },
                it.toAccounts?.map { account ->
                  RoomMemberObserverImpl(account, it.toNicks?.get(it.toAccounts!!.indexOf(account)) ?: "")
                },
                it.recalledMessageId,
                curChatroomType,
                it.senderExtension
              )
            )
          }
        }
      }
      // Listeners get one batch per IM callback, and a batch that ends up empty, because every
      // message was skipped, is not sent.
      if (messageList.isNotEmpty()) {
        roomListenerRegistry.notifyListeners(ChatroomMessagesReceived(messageList))
      }
    }

    // Upload and download progress is forwarded without any chatroom check; only the message uuid
    // ties it to a message.
    override fun onIMMessageAttachmentProgress(
      messageUuid: String,
      transferred: Long,
      total: Long
    ) {
      roomListenerRegistry.notifyListeners(
        IMMessageAttachmentProgress(
          messageUuid,
          transferred,
          total
        )
      )
    }

    // Anti-spam interceptions are forwarded as they are, keyed by the message uuid.
    override fun onIMAntiSpamMessageIntercepted(
      messageUuid: String,
      antiSpamRes: NEYidunAntiSpamRes
    ) {
      roomListenerRegistry.notifyListeners(IMAntiSpamMessageIntercepted(messageUuid, antiSpamRes))
    }
  }

  /**
   * Listeners are added only if some chatroom id exists now. If ids arrive later, this instance
   * receives no incoming messages, although destroy still removes both listeners.
   */
  init {
    if (isSupported()) {
      imRepository.addChatroomMessageListener(messageListener)
      imRepository.addChatroomOnlineStatusChangeListener(chatroomStatusChangeListener)
    }
  }

  /**
   * The common chatroom state itself may be null, so this yields null both when the state is
   * missing and when it has no id.
   */
  private fun getChatroomId(): String? {
    return roomData.chatroomState?.chatroomId
  }

  /**
   * The waiting room state is always present here, but its id may be null.
   */
  private fun getWaitingChatroomId(): String? {
    return roomData.waitingRoomState.chatroomId
  }

  /**
   * An empty id counts as absent. Example: common id "" and waiting id w1 gives true; two null or
   * empty ids gives false.
   */
  override fun isSupported(): Boolean {
    return getChatroomId()?.isNotEmpty() == true || getWaitingChatroomId()?.isNotEmpty() == true
  }

  override fun joinChatroom(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "joinChatroom")
    joinChatroom(NEChatroomType.COMMON, callback)
  }

  /**
   * The id check runs on the caller's thread; the join itself runs on roomContextScope. It sends
   * the local member's name, avatar and tags built from its role name.
   */
  override fun joinChatroom(chatroomType: NEChatroomType, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "joinChatroom chatroomType = $chatroomType")
    val curChatroomId = getChatroomIdByType(chatroomType)
    if (curChatroomId == null) {
      // The event callback has not been created yet, so this early failure goes straight to the
      // caller and is not reported.
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      val event = ApiEvent("joinChatroom")
      val eventCallback = ApiEventCallback(roomApiReporter, event, callback)
      // Checked again inside the coroutine because the room data may change between the call and
      // the time the coroutine runs.
      if (isSupported()) {
        imRepository.joinChatroom(
          curChatroomId,
          roomData.localMember.name,
          roomData.localMember.avatar,
          RoomUtils.getChatroomTags(roomData.localMember.role.name),
          RoomUtils.getChatroomNotifyTags(),
          eventCallback
        )
      } else {
        eventCallback.onResult(-1, "Feature unsupported")
      }
    }
  }

  override fun leaveChatroom(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "leaveChatroom")
    leaveChatroom(NEChatroomType.COMMON, callback)
  }

  /**
   * Leaving runs on the caller's thread without an isSupported check. Success is reported as soon
   * as imRepository.leaveChatroom returns, since that call takes no callback.
   */
  override fun leaveChatroom(chatroomType: NEChatroomType, callback: NECallback<Unit>?) {
    val event = ApiEvent("leaveChatroom chatroomType:$chatroomType")
    val eventCallback = ApiEventCallback(roomApiReporter, event, callback)
    getChatroomIdByType(chatroomType)?.let {
      imRepository.leaveChatroom(it)
      eventCallback.successWith(Unit)
      return
    }
    // Here the 110001 failure goes through the event callback, so, unlike the early failures
    // elsewhere, it is reported.
    eventCallback.onResult(110001)
  }

  /**
   * Acts on the common chatroom only. The caller's callback is passed on directly rather than
   * wrapped in ApiEventCallback, so no API event is reported.
   */
  fun updateChatroomTags(tags: String, notifyTags: String?, callback: NECallback<Unit>?) {
    roomContextScope.launch {
      val chatroomId = getChatroomId()
      when {
        isSupported() && chatroomId != null -> {
          imRepository.updateChatroomTags(chatroomId, tags, notifyTags, callback)
        }

        else -> {
          // With no callback the unsupported case ends silently.
          if (callback == null) return@launch
          callback.onResult(-1, "Feature unsupported")
        }
      }
    }
  }

  override fun sendBroadcastTextMessage(message: String, callback: NECallback<NERoomChatMessage>?) {
    RoomLog.api(TAG, "sendBroadcastTextMessage: message=$message")
    sendBroadcastTextMessage(message, NEChatroomType.COMMON, callback)
  }

  /**
   * A broadcast passes null recipients, and its extension holds only fromAccount.
   */
  override fun sendBroadcastTextMessage(
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendBroadcastTextMessage: message=$message chatroomType=$chatroomType")
    val event = ApiEvent("sendBroadcastTextMessage")
    sendTextMessageInner(
      null,
      message,
      chatroomType,
      buildMessageExtension(null),
      ApiEventCallback(roomApiReporter, event, callback)
    )
  }

  /**
   * The caller's extension is sent as given, without buildMessageExtension. When this class
   * receives such a message, it finds a sender or recipients only if the caller put fromAccount or
   * toAccounts into the map.
   */
  override fun sendBroadcastTextMessage(
    message: String,
    chatroomType: NEChatroomType,
    senderExtension: Map<String, Any>,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendBroadcastTextMessage: message=$message chatroomType=$chatroomType senderExtension=$senderExtension")
    val event = ApiEvent("sendBroadcastTextMessage")
    sendTextMessageInner(
      null,
      message,
      chatroomType,
      senderExtension,
      ApiEventCallback(roomApiReporter, event, callback)
    )
  }

  override fun sendDirectTextMessage(
    userUuid: String,
    message: String,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendDirectTextMessage: userUuid=$userUuid")
    sendDirectTextMessage(
      userUuid,
      message,
      NEChatroomType.COMMON,
      callback
    )
  }

  /**
   * One target uuid becomes a single-element list, used both as the recipient list and as
   * toAccounts in the extension.
   */
  override fun sendDirectTextMessage(
    userUuid: String,
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendDirectTextMessage: userUuid=$userUuid chatroomType=$chatroomType")
    val event = ApiEvent("sendDirectTextMessage")
    event.addParam("userUuid", userUuid)
    sendTextMessageInner(
      listOf(userUuid),
      message,
      chatroomType,
      buildMessageExtension(listOf(userUuid)),
      ApiEventCallback(roomApiReporter, event, callback)
    )
  }

  /**
   * Same single-recipient path, but the caller's extension replaces the built one.
   */
  override fun sendDirectTextMessage(
    userUuid: String,
    message: String,
    chatroomType: NEChatroomType,
    senderExtension: Map<String, Any>,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendDirectTextMessage: userUuid=$userUuid chatroomType=$chatroomType senderExtension=$senderExtension")
    val event = ApiEvent("sendDirectTextMessage")
    event.addParam("userUuid", userUuid)
    sendTextMessageInner(
      listOf(userUuid),
      message,
      chatroomType,
      senderExtension,
      ApiEventCallback(roomApiReporter, event, callback)
    )
  }

  override fun sendGroupTextMessage(
    userUuids: List<String>,
    message: String,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendGroupTextMessage: userUuids=$userUuids")
    sendGroupTextMessage(userUuids, message, NEChatroomType.COMMON, callback)
  }

  /**
   * An empty userUuids list is still passed as recipients, while buildMessageExtension leaves
   * toAccounts out for it.
   */
  override fun sendGroupTextMessage(
    userUuids: List<String>,
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendGroupTextMessage: userUuids=$userUuids chatroomType=$chatroomType")
    val event = ApiEvent("sendGroupTextMessage")
    event.addParam("userUuids", userUuids)
    sendTextMessageInner(
      userUuids,
      message,
      chatroomType,
      buildMessageExtension(userUuids),
      ApiEventCallback(roomApiReporter, event, callback)
    )
  }

  /**
   * Caller-supplied extension variant; recipients are still taken from userUuids.
   */
  override fun sendGroupTextMessage(
    userUuids: List<String>,
    message: String,
    chatroomType: NEChatroomType,
    senderExtension: Map<String, Any>,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendGroupTextMessage: userUuids=$userUuids chatroomType=$chatroomType")
    val event = ApiEvent("sendGroupTextMessage")
    event.addParam("userUuids", userUuids)
    sendTextMessageInner(
      userUuids,
      message,
      chatroomType,
      senderExtension,
      ApiEventCallback(roomApiReporter, event, callback)
    )
  }

  /**
   * Shared path for all text sends. It resolves the id, then sends from roomContextScope after
   * checking isSupported again. Callers always pass an ApiEventCallback, so every outcome here,
   * including 110001, is reported.
   */
  private fun sendTextMessageInner(
    userUuids: List<String>?,
    message: String,
    chatroomType: NEChatroomType,
    senderExtension: Map<String, Any>,
    callback: NECallback<NERoomChatMessage>?
  ) {
    val curChatroomId = getChatroomIdByType(chatroomType)
    if (curChatroomId == null) {
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      if (isSupported()) {
        imRepository.sendChatroomTextMessage(
          curChatroomId,
          userUuids,
          message,
          senderExtension,
          chatroomType,
          callback
        )
      } else {
        callback?.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * Custom broadcasts always use the extension with no recipients; the callback is already wrapped
   * by sendBroadcastCustomMessage.
   */
  private fun sendBroadcastCustomMessageInner(
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    val curChatroomId = getChatroomIdByType(chatroomType)
    if (curChatroomId == null) {
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      if (isSupported()) {
        imRepository.sendBroadcastCustomMessage(
          curChatroomId,
          message,
          buildMessageExtension(null),
          chatroomType,
          callback
        )
      } else {
        callback?.onResult(-1, "Feature unsupported")
      }
    }
  }

  override fun sendImageMessage(
    messageUuid: String,
    imagePath: String,
    userUuids: List<String>?,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendImageMessage: userUuids=$userUuids, filePath=$imagePath")
    sendImageMessage(messageUuid, imagePath, userUuids, NEChatroomType.COMMON, callback)
  }

  /**
   * The ApiEvent is built inside the coroutine, so a missing chatroom id fails before anything is
   * reported. A null or empty userUuids gives the broadcast extension.
   */
  override fun sendImageMessage(
    messageUuid: String,
    imagePath: String,
    userUuids: List<String>?,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendImageMessage: userUuids=$userUuids, filePath=$imagePath chatroomType=$chatroomType")
    val curChatroomId = getChatroomIdByType(chatroomType)
    if (curChatroomId == null) {
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      val event = ApiEvent("sendImageMessage")
      event.addParam("imagePath", imagePath)
      event.addParam("messageUuid", messageUuid)
      val eventCallback = ApiEventCallback(roomApiReporter, event, callback)
      if (isSupported()) {
        imRepository.sendChatroomImageMessage(
          curChatroomId,
          userUuids,
          messageUuid,
          imagePath,
          buildMessageExtension(userUuids),
          chatroomType,
          eventCallback
        )
      } else {
        eventCallback.onResult(-1, "Feature unsupported")
      }
    }
  }

  override fun sendFileMessage(
    messageUuid: String,
    filePath: String,
    userUuids: List<String>?,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendFileMessage: userUuids=$userUuids, filePath=$filePath")
    sendFileMessage(messageUuid, filePath, userUuids, NEChatroomType.COMMON, callback)
  }

  /**
   * Same flow as images; the recipients are also recorded on the event.
   */
  override fun sendFileMessage(
    messageUuid: String,
    filePath: String,
    userUuids: List<String>?,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendFileMessage: userUuids=$userUuids, filePath=$filePath chatroomType=$chatroomType")
    val curChatroomId = getChatroomIdByType(chatroomType)
    if (curChatroomId == null) {
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      val event = ApiEvent("sendFileMessage")
      event.addParam("filePath", filePath)
      event.addParam("messageUuid", messageUuid)
      event.addParam("userUuids", userUuids)
      val eventCallback = ApiEventCallback(roomApiReporter, event, callback)
      if (isSupported()) {
        imRepository.sendChatroomFileMessage(
          curChatroomId,
          userUuids,
          messageUuid,
          filePath,
          buildMessageExtension(userUuids),
          chatroomType,
          eventCallback
        )
      } else {
        eventCallback.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * Needs no chatroom id and runs on the caller's thread; only isSupported gates it.
   */
  override fun downloadAttachment(messageUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "Download attachment: messageUuid=$messageUuid")
    val event = ApiEvent("downloadAttachment")
    event.addParam("messageUuid", messageUuid)
    val eventCallback = ApiEventCallback(roomApiReporter, event, callback)
    if (isSupported()) {
      imRepository.downloadAttachment(messageUuid, false, eventCallback)
    } else {
      eventCallback.onResult(-1, "Feature unsupported")
    }
  }

  /**
   * Same gating as downloadAttachment; the cancel is keyed only by the message uuid.
   */
  override fun cancelDownloadAttachment(messageUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "Cancel download attachment: messageUuid=$messageUuid")
    val event = ApiEvent("cancelDownloadAttachment")
    event.addParam("messageUuid", messageUuid)
    val eventCallback = ApiEventCallback(roomApiReporter, event, callback)
    if (isSupported()) {
      imRepository.cancelDownloadAttachment(messageUuid, eventCallback)
    } else {
      eventCallback.onResult(-1, "Feature unsupported")
    }
  }

  /**
   * Always records the local member's userUuid as sender, and adds toAccounts only for a non-empty
   * list. Example: null gives {fromAccount=me}; [a, b] gives {fromAccount=me, toAccounts=[a, b]}.
   */
  private fun buildMessageExtension(notifyTags: List<String>?): HashMap<String, Any> {
    val extension = hashMapOf<String, Any>()
    extension[EXTENSION_KEY_FROM_ACCOUNT] = roomData.localMember.userUuid
    if (!notifyTags.isNullOrEmpty()) {
      extension[EXTENSION_KEY_TO_ACCOUNTS] = notifyTags
    }
    return extension
  }

  override fun fetchChatroomMembers(
    type: NEChatroomMemberQueryType,
    limit: Int,
    callback: NECallback<List<NEChatroomMember>>?
  ) {
    RoomLog.api(TAG, "fetchChatroomMembers: type=$type, limit=$limit")
    fetchChatroomMembers(type, limit, NEChatroomType.COMMON, callback)
  }

  override fun fetchChatroomMembers(
    type: NEChatroomMemberQueryType,
    limit: Int,
    roomType: NEChatroomType,
    callback: NECallback<List<NEChatroomMember>>?
  ) {
    RoomLog.api(TAG, "fetchChatroomMembers: type=$type, limit=$limit, roomType=$roomType")
    fetchChatroomMembers(type, limit, roomType, null, callback)
  }

  /**
   * A non-null, non-empty lastMember switches to a two-step fetch. That member's record is looked
   * up by id first, and the result goes to FetchChatroomMembersByIdsCallback together with this
   * controller, the chatroom id, the query type and the limit.
   */
  override fun fetchChatroomMembers(
    type: NEChatroomMemberQueryType,
    limit: Int,
    roomType: NEChatroomType,
    lastMember: String?,
    callback: NECallback<List<NEChatroomMember>>?
  ) {
    RoomLog.api(TAG, "fetchChatroomMembers: type=$type, limit=$limit, roomType=$roomType, lastMember=$lastMember")
    val curChatroomId = getChatroomIdByType(roomType)
    if (curChatroomId == null) {
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      val event = ApiEvent("fetchChatroomMembers")
      event.addParam("type", type)
      event.addParam("limit", limit)
      val apiCallback = ApiEventCallback(roomApiReporter, event, callback)
      // One-to-one mapping onto the SDK query types; the when is exhaustive, so a new enum value
      // would fail to compile here.
      val queryType = when (type) {
        NEChatroomMemberQueryType.GUEST_ASC -> MemberQueryType.GUEST_ASC
        NEChatroomMemberQueryType.GUEST_DESC -> MemberQueryType.GUEST_DESC
        NEChatroomMemberQueryType.NORMAL -> MemberQueryType.NORMAL
        NEChatroomMemberQueryType.ONLINE_NORMAL -> MemberQueryType.ONLINE_NORMAL
      }
      if (!lastMember.isNullOrEmpty()) {
        imRepository.fetchChatRoomMembersByIds(
          curChatroomId, listOf(lastMember),
          FetchChatroomMembersByIdsCallback(apiCallback, this@NERoomChatControllerImpl, curChatroomId, queryType, limit)
        )
      } else {
        // With no anchor member, the fetch starts from anchor time 0.
        realFetchMembers(curChatroomId, queryType, null, limit, apiCallback)
      }
    }
  }

  /**
   * Turns an optional anchor member into a time anchor and fetches one page. Example: a guest with
   * enterTime 1000 gives anchor 1000; a null member or UNKNOWN type gives 0.
   */
  fun realFetchMembers(
    chatroomId: String,
    type: MemberQueryType,
    lastMember: ChatRoomMember?,
    limit: Int,
    eventCallback: NECallback<List<NEChatroomMember>>
  ) {
    // Paging anchor: guests and anonymous members page by enter time, others by update time
    var lastOnlineTime = when (lastMember?.memberType) {
      null -> 0L
      MemberType.UNKNOWN -> 0L
      MemberType.GUEST, MemberType.ANONYMOUS -> lastMember!!.enterTime
      else -> lastMember!!.updateTime
    }

    // Launches its own coroutine even when called from inside one; the converted result goes back
    // through RealFetchMembersCallback.
    roomContextScope.launch {
      imRepository.fetchChatRoomMembers(
        chatroomId,
        type,
        lastOnlineTime,
        limit,
        RealFetchMembersCallback(eventCallback)
      )
    }
  }

  /**
   * Only isSupported is checked, not a chatroom id. The work itself is a BanMemberChatAction,
   * passed with the callback to the inherited launch.
   */
  override fun banMemberChat(
    userUuid: String,
    duration: Long,
    notifyExt: String?,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(
      TAG,
      "banMemberChat: userUuids=$userUuid, duration=$duration，notifyExt=$notifyExt，callback=$callback"
    )
    roomContextScope.launch {
      if (isSupported()) {
        this@NERoomChatControllerImpl.launch(callback, BanMemberChatAction(this@NERoomChatControllerImpl, userUuid, duration, notifyExt))
      } else {
        callback?.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * Mirrors banMemberChat with UnbanMemberChatAction; the duration does not apply here.
   */
  override fun unbanMemberChat(userUuid: String, notifyExt: String?, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "unbanMemberChat: userUuids=$userUuid，notifyExt=$notifyExt，callback=$callback")
    roomContextScope.launch {
      if (isSupported()) {
        this@NERoomChatControllerImpl.launch(callback, UnbanMemberChatAction(this@NERoomChatControllerImpl, userUuid, notifyExt))
      } else {
        callback?.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * Builds the list from local state with no network call. It looks up the room context for this
   * room through NERoomKit, collects the remote members flagged as chat-banned, then adds the
   * local member last if flagged. Success is code 0 with an empty message.
   */
  override fun getChatBannedMembers(callback: NECallback<List<NERoomMember>>) {
    RoomLog.api(TAG, "getChatBannedMembers，callback=$callback")
    roomContextScope.launch {
      if (isSupported()) {
        val roomContext: RoomContextImpl = NERoomKit.getInstance().getService(
          NERoomService::class.java
        )?.getRoomContext(roomData.roomUuid) as RoomContextImpl
        val list = mutableListOf<NERoomMember>()
        roomContext.remoteMembers.forEach {
          if (it.isChatBanned) {
            list.add(it)
          }
        }
        if (roomContext.localMember.isChatBanned) {
          list.add(roomContext.localMember)
        }
        callback.onResult(0, "", list)
      } else {
        callback.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * The chatroom is chosen by options.chatroomType, and no isSupported check runs here. The result
   * goes through HistoryMessagesCallback, not ApiEventCallback, so nothing is reported.
   */
  override fun fetchChatroomHistoryMessages(
    options: NERoomHistoryMessageSearchOption,
    callback: NECallback<List<NERoomChatMessage>>?
  ) {
    RoomLog.api(TAG, "fetchChatroomHistoryMessages: chatroomId=${getChatroomId()}, options=$options")
    val curChatroomId = getChatroomIdByType(options.chatroomType)
    if (curChatroomId == null) {
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      imRepository.fetchChatroomHistoryMessages(
        curChatroomId,
        IMHistoryMessageSearchOption(
          options.startTime,
          options.limit,
          when (options.order) {
            // FORWARD maps to QUERY_OLD and BACKWARD to QUERY_NEW.
            NEMessageSearchOrder.FORWARD -> QueryDirectionEnum.QUERY_OLD
            NEMessageSearchOrder.BACKWARD -> QueryDirectionEnum.QUERY_NEW
          },
          arrayOf(
            MsgTypeEnum.text,
            MsgTypeEnum.file,
            MsgTypeEnum.image,
            MsgTypeEnum.notification
          )
        ),
        options.chatroomType,
        HistoryMessagesCallback(callback)
      )
    }
  }

  override fun recallChatroomMessage(messageUuid: String, messageTime: Long, callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "recallChatroomMessage")
    recallChatroomMessage(messageUuid, messageTime, NEChatroomType.COMMON, callback)
  }

  /**
   * A recall goes to the server through NimRepository with the room uuid, the chatroom id, the
   * message uuid and the message time, rather than through the IM SDK.
   */
  override fun recallChatroomMessage(
    messageUuid: String,
    messageTime: Long,
    chatroomType: NEChatroomType,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api("RtcControllerImpl", "recallChatroomMessage chatroomType=$chatroomType")
    val curChatroomId = getChatroomIdByType(chatroomType)
    if (curChatroomId == null) {
      callback?.onResult(110001)
      return
    }
    roomContextScope.launch {
      if (isSupported()) {
        this@NERoomChatControllerImpl.launch(callback) {
          retrofitNimService.recallChatroomMessage(
            roomUuid,
            curChatroomId,
            messageUuid,
            messageTime
          )
        }
      } else {
        callback?.onResult(-1, "Feature unsupported")
      }
    }
  }

  override fun sendBroadcastCustomMessage(
    message: String,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendBroadcastCustomMessage: message=$message")
    sendBroadcastCustomMessage(message, NEChatroomType.COMMON, callback)
  }

  /**
   * Wraps the caller's callback in an ApiEventCallback before the shared custom-message path.
   */
  override fun sendBroadcastCustomMessage(
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendBroadcastCustomMessage: message=$message chatroomType=$chatroomType")
    val event = ApiEvent("sendBroadcastCustomMessage")
    sendBroadcastCustomMessageInner(message, chatroomType, ApiEventCallback(roomApiReporter, event, callback))
  }

  /**
   * Renames the local member in each chatroom that has an id, with two independent coroutines. No
   * callback is taken, so failures are not surfaced.
   */
  internal fun updateMyChatroomNickname(nickname: String) {
    val chatroomId = getChatroomId()
    if (chatroomId != null) {
      updateChatroomInfo(chatroomId, nickname)
    }

    val waitingChatroomId = getWaitingChatroomId()
    if (waitingChatroomId != null) {
      updateChatroomInfo(waitingChatroomId, nickname)
    }
  }

  /**
   * When the feature is unsupported at run time, the update is skipped silently.
   */
  private fun updateChatroomInfo(chatroomId: String, nickname: String) {
    roomContextScope.launch {
      if (isSupported()) {
        imRepository.updateMyChatroomInfo(
          chatroomId,
          nickname
        )
      }
    }
  }

  /**
   * Exhaustive mapping from chatroom type to the id held now; null means that chatroom is not set
   * up.
   */
  private fun getChatroomIdByType(roomType: NEChatroomType): String? {
    return when (roomType) {
      NEChatroomType.COMMON -> getChatroomId()
      NEChatroomType.WAITING_ROOM -> getWaitingChatroomId()
    }
  }

  override fun destroy() {
    // Both listeners are removed, and only the common chatroom is left. No callback is
    // given, so nothing is reported.
    imRepository.removeChatroomMessageListener(messageListener)
    imRepository.removeChatroomOnlineStatusChangeListener(chatroomStatusChangeListener)
    leaveChatroom(null)
  }
}
