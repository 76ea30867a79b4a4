/*
 * Bridges the room kit to the NIM instant-messaging SDK. It initializes the SDK and logs in, joins
 * chatrooms, sends and fetches chatroom messages, and exposes P2P custom session messages and
 * conversation changes. After a successful login, setupObservers attaches SDK observers and V2
 * listeners; logout detaches them and clears the message caches. Each SDK event is converted into
 * this module's message types and passed on through listener registries or single action
 * callbacks. Shared maps tie chatroom message uuids to messages and to caller keys, so progress,
 * anti-spam and download calls can be matched to earlier sends. The await extension at the end
 * turns callback-based SDK futures into suspending calls.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.netease.nimlib.push.net.lbs.IPVersion
import com.netease.nimlib.push.packet.asymmetric.AsymmetricType
import com.netease.nimlib.push.packet.symmetry.SymmetryType
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimHandshakeType
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.ServerAddresses
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthProvider
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomRecallAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTagsInfo
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.GetMessagesByTagsParam
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver
import com.netease.nimlib.sdk.misc.MiscService
import com.netease.nimlib.sdk.mixpush.MixPushConfig
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.AttachmentProgress
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.nos.NosService
import com.netease.nimlib.sdk.nos.NosServiceObserve
import com.netease.nimlib.sdk.nos.model.NosTransferProgress
import com.netease.nimlib.sdk.passthrough.PassthroughServiceObserve
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.auth.model.V2NIMKickedOfflineDetail
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationListener
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversation
import com.netease.nimlib.sdk.v2.message.V2NIMClearHistoryNotification
import com.netease.nimlib.sdk.v2.message.V2NIMMessage
import com.netease.nimlib.sdk.v2.message.V2NIMMessageDeletedNotification
import com.netease.nimlib.sdk.v2.message.V2NIMMessageListener
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageQueryDirection
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageType
import com.netease.nimlib.sdk.v2.message.option.V2NIMClearHistoryMessageOption
import com.netease.nimlib.sdk.v2.message.option.V2NIMMessageListOption
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.common.utils.ifNotEmpty
import com.netease.yunxin.kit.common.utils.isMainProcess
import com.netease.yunxin.kit.common.utils.removeWhen
import com.netease.yunxin.kit.corekit.XKitLog
import com.netease.yunxin.kit.corekit.im2.IMKitClient
import com.netease.yunxin.kit.corekit.im2.extend.FetchCallback
import com.netease.yunxin.kit.corekit.im2.provider.ConversationProvider
import com.netease.yunxin.kit.corekit.im2.provider.V2MessageProvider
import com.netease.yunxin.kit.corekit.model.ResultInfo
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomChatEventType
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEIMServerConfig
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomIMAuthType
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum
import com.netease.yunxin.kit.roomkit.api.model.NEYidunAntiSpamRes
import com.netease.yunxin.kit.roomkit.api.service.NEFileTransferListener
import com.netease.yunxin.kit.roomkit.api.service.NERoomSessionMessage
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.NERoomChatControllerImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomCustomMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomFileMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomImageMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberObserverImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomNotificationMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomTextMessages
import com.netease.yunxin.kit.roomkit.impl.repository.DeviceId
import com.netease.yunxin.kit.roomkit.impl.repository.GsonBuilder
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.yunxin.kit.corekit.model.ErrorMsg
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Caches and listener sets belong to each instance. The initialization flag lives in the companion
 * object, so every instance shares it.
 */
class IMRepositoryImplV2 : IMRepository {
  companion object {
    const val TAG = "IMRepositoryImplV2"

    /**
     * Shared by all instances. Once it is true, initialize on any instance reports success at
     * once. onInitializationCompleted adds login listeners only the first time it sees success.
     */
    private var hasInitialized = false

    internal val version: String = IMKitClient.getSDKVersion()
  }

  /**
   * Read from roomKitOptions.extras during initialize. Together with imDynamicToken it decides
   * dynamic-token auth in isImDynamicTokenAuthType. The token itself is read by the providers only
   * when the SDK asks for it.
   */
  private var authType: Int? = null
  private var imDynamicToken: String? = null
  /**
   * Holds one consumer, not a registry. Each observePassThroughData call replaces the previous
   * action, and passing null stops forwarding.
   */
  private var passThroughAction: ((String) -> Unit)? = null
  /**
   * Holds one consumer, replaced on each observeReceiveSessionData call. v2MessageListener invokes
   * it once per conversation with that conversation's new P2P custom messages.
   */
  private var receiveSessionAction: ((List<IMCustomSessionMessage>) -> Unit)? = null

  /**
   * Suspends until curLoginStatus turns true, and returns at once if already logged in.
   * firstOrNull on a StateFlow never completes on its own, so callers must bound the wait, as
   * joinChatroom does with a 30 second timeout.
   */
  private suspend fun ensureLoggedIn() {
    if (!curLoginStatus.value) {
      curLoginStatus.firstOrNull { it }
    }
  }

  /**
   * Every branch ends with a success callback: already initialized, running outside the main
   * process, SDK already initialized elsewhere, or after the SDK reports main-process init. The
   * init result only decides whether the login listeners get attached.
   */
  override fun initialize(
    context: Context,
    roomKitOptions: NERoomKitOptions,
    serverConfig: NEIMServerConfig?,
    callback: NECallback<in Unit>
  ) {
    if (hasInitialized) {
      CallbackExt.successWith(callback, Unit)
      return
    }
    // Non-main processes report success without touching the SDK, so hasInitialized stays false
    // there.
    if (!isMainProcess(context)) {
      CallbackExt.successWith(callback, Unit)
      return
    }
    // The SDK was initialized by other code, so only the login listeners are attached here.
    if (IMKitClient.hasInit()) {
      onInitializationCompleted(true)
      CallbackExt.successWith(callback, Unit)
      return
    }
    val sdkOptions =
     SDKOptions()
     sdkOptions.sdkStorageRootPath = XKitLog.getNimSDKRootPath(context)
    // A null serverConfig becomes null here, which leaves the SDK's built-in server addresses in
    // place.
    sdkOptions.serverConfig = serverConfig.toServerAddresses()
    sdkOptions.disableAwake = true
    sdkOptions.appKey = roomKitOptions.appKey
    sdkOptions.sessionReadAck = true
    // The login tag is a JSON object with two keys: deviceId, and appId, which holds the
    // configured app key.
    sdkOptions.loginCustomTag =
      Gson().toJson(mapOf("deviceId" to DeviceId.value, "appId" to sdkOptions.appKey))
    roomKitOptions.mixPushConfig?.let {
      RoomLog.i(TAG, "mixPushConfig:$it")
      sdkOptions.mixPushConfig = MixPushConfig.fromJson(it.toJson())
    }

    // A non-Int imAuthType or a non-String token yields null through the safe casts. The catch
    // only logs whatever is thrown while reading the extras.
    try {
      authType = roomKitOptions.extras["imAuthType"] as? Int
      imDynamicToken = roomKitOptions.extras["imDynamicToken"] as? String

      if (isImDynamicTokenAuthType()) {
        // The provider lambda reads the imDynamicToken field each time the SDK calls it, not a
        // copy taken here.
        sdkOptions.authProvider = AuthProvider { imDynamicToken }
        RoomLog.i(TAG, "authProvider,imDynamicToken:***")
      }
    } catch (e: Exception) {
      RoomLog.e(TAG, "e:$e")
    }

    // SDK initialization finishes asynchronously, so completion is taken from the lifecycle
    // observer registered next.
    IMKitClient.init(context, sdkOptions, null)
    val service = NIMClient.getService(SdkLifecycleObserver::class.java)
    // One-shot observer: it unregisters itself on the first event. It marks completion only for an
    // explicit true result, then reports success either way.
    service.observeMainProcessInitCompleteResult(object : Observer<Boolean> {
      override fun onEvent(result: Boolean?) {
        service.observeMainProcessInitCompleteResult(this, false)
        onInitializationCompleted(result == true)
        CallbackExt.successWith(callback, Unit)
      }
    }, true)
  }

  /**
   * Idempotent. The listeners are added only on the first success, so repeated calls never
   * register loginListener twice.
   */
  internal fun onInitializationCompleted(success: Boolean) {
    if (success && !hasInitialized) {
      hasInitialized = true
      IMKitClient.addLoginListener(loginListener)
      IMKitClient.addLoginDetailListener(loginListener)
    }
  }

  /**
   * authListeners is a set, so adding the same listener twice keeps a single entry.
   */
  override fun addAuthListener(listener: IMAuthListener) {
    authListeners.add(listener)
  }

  override fun removeAuthListener(listener: IMAuthListener) {
    authListeners.remove(listener)
  }

  override fun addChatroomOnlineStatusChangeListener(listener: IMChatroomOnlineStatusChangeListener) {
    onlineStatusChangeListeners.addListener(listener)
  }

  override fun removeChatroomOnlineStatusChangeListener(listener: IMChatroomOnlineStatusChangeListener) {
    onlineStatusChangeListeners.removeListener(listener)
  }

  override fun addChatroomMessageListener(listener: IMChatroomMessageListener) {
    chatroomMessageListeners.addListener(listener)
  }

  override fun removeChatroomMessageListener(listener: IMChatroomMessageListener) {
    chatroomMessageListeners.removeListener(listener)
  }

  override fun login(
    account: String,
    imStaticToken: String,
    appKey: String,
    callback: NECallback<in Unit>
  ) {
    loginByAuthType(account, imStaticToken, appKey, null, callback)
  }

  override fun loginByAuthType(
    account: String,
    imStaticToken: String,
    appKey: String,
    authType: String?,
    callback: NECallback<in Unit>
  ) {
    // reuseIM records whether IM was already logged in by other code. logout later reads it to
    // decide whether it may log the SDK out.
    reuseIM = IMKitClient.hasLogin()
    RoomLog.i(TAG, "loginByAuthType: account=$account, authType=$authType, reuseIM=$reuseIM")
    if (!reuseIM) {
      val option = V2NIMLoginOption()
      // Only the exact string "4" selects dynamic-token login. Any other value, including null,
      // keeps the default auth type with imStaticToken.
      if (authType == "4") {
        option.authType = V2NIMLoginAuthType.V2NIM_LOGIN_AUTH_TYPE_DYNAMIC_TOKEN
        option.setTokenProvider { imDynamicToken }
      }
      val currentAppKey = NIMClient.getAppKey()
      // The SDK app key is switched before login when it differs. Only the first six characters of
      // each key go to the log, and a failed update is logged but does not stop the login.
      if (appKey != currentAppKey) {
        RoomLog.i(
          TAG,
          "Need update IM appKey: ${currentAppKey?.take(6) ?: ""}** -> ${appKey.take(6)}**"
        )
        val result = NIMClient.updateAppKey(appKey)
        RoomLog.i(TAG, "Update IM appKey result: ${result.code} ${result.desc}")
      }
      IMKitClient.login(
        account,
        imStaticToken,
        option,
        object : FetchCallback<Void> {
          override fun onSuccess(data: Void?) {
            // Observers are attached before the caller hears of success, so no chatroom or session
            // event is missed after the callback.
            setupObservers(true)
            CallbackExt.successWith(callback, Unit)
          }

          override fun onError(errorCode: Int, errorMsg: String?) {
            CallbackExt.onResult(callback, errorCode, errorMsg)
          }
        }
      )
    } else if (NIMClient.getService(V2NIMLoginService::class.java).loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED) {
      if (account != IMKitClient.account()) {
        CallbackExt.onResult(callback, 100005, "reuse IM, but IM account not match")
      } else {
        CallbackExt.successWith(callback, Unit)
        setupObservers(true)
      }
    } else {
      CallbackExt.onResult(callback, 100004, "reuse IM, but IM not login")
    }
  }

  private fun currentLoginStatus(): V2NIMLoginStatus {
    return NIMClient.getService(V2NIMLoginService::class.java).loginStatus
  }

  /**
   * Logs the SDK out only when this repository did the login and the SDK is not already logged
   * out; otherwise it just detaches observers and clears caches. In the first branch, observers
   * are detached only if logout succeeds, because VoidFetchCallback runs its mapper only in
   * onSuccess. The mapper's Unit result is what the callback receives.
   */
  override fun logout(callback: NECallback<in Unit>) {
    if (!reuseIM && currentLoginStatus() != V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT) {
      IMKitClient.logout(
        VoidFetchCallback(callback) {
          setupObservers(false)
        }
      )
    } else {
      setupObservers(false)
      CallbackExt.successWith(callback, Unit)
    }
  }

  override fun observePassThroughData(action: ((String) -> Unit)?) {
    RoomLog.d(TAG, "set passThroughAction: $action")
    this.passThroughAction = action
  }

  override fun observeReceiveSessionData(action: ((List<IMCustomSessionMessage>) -> Unit)?) {
    RoomLog.d(TAG, "observeReceiveSessionData ")
    this.receiveSessionAction = action
  }

  override fun addSessionChangeListener(listener: IMRecentSessionListener) {
    RoomLog.d(TAG, "addConversationChangeListener ")
    recentContactMessageListeners.addListener(listener)
  }

  override fun removeSessionChangeListener(listener: IMRecentSessionListener) {
    RoomLog.d(TAG, "removeConversationChangeListener ")
    recentContactMessageListeners.removeListener(listener)
  }

  override fun addSessionMessageDeletedListener(listener: IMSessionMessageDeletedListener) {
    RoomLog.d(TAG, "addSessionDeletedListener ")
    recentContactMessageDeletedListeners.addListener(listener)
  }

  override fun removeSessionMessageDeletedListener(listener: IMSessionMessageDeletedListener) {
    RoomLog.d(TAG, "removeSessionDeletedListener ")
    recentContactMessageDeletedListeners.removeListener(listener)
  }

  override fun addSessionMessageAllDeletedListener(listener: IMSessionMessageAllDeletedListener) {
    RoomLog.d(TAG, "addSessionAllDeletedListener ")
    recentContactMessageAllDeletedListeners.addListener(listener)
  }

  override fun removeSessionMessageAllDeletedListener(listener: IMSessionMessageAllDeletedListener) {
    RoomLog.d(TAG, "removeSessionAllDeletedListener ")
    recentContactMessageAllDeletedListeners.removeListener(listener)
  }

  /**
   * Only P2P maps to an SDK session type; every other NERoomSessionTypeEnum becomes
   * SessionTypeEnum.None before the conversation id is built.
   */
  private fun conversationId(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum
  ): String {
    return V2NIMConversationIdUtil.conversationId(sessionId, sessionType.toIMSessionType())
  }

  /**
   * A missing attachment becomes an empty string, and the conversation type maps to either P2P or
   * None.
   */
  private fun V2NIMMessage.toSessionMessage(): NERoomSessionMessage {
    return NERoomSessionMessage(
      senderId,
      conversationType.toRoomSessionType(),
      messageClientId,
      attachment?.raw ?: "",
      createTime
    )
  }

  override suspend fun queryUnreadMessageList(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    callback: NECallback<in List<NERoomSessionMessage>>?
  ) {
    RoomLog.d(TAG, "queryUnreadMessageList sessionId:$sessionId,sessionType:$sessionType")
    ConversationProvider.getUnreadCountByIds(
      listOf(conversationId(sessionId, sessionType)),
      object : FetchCallback<Int> {
        override fun onSuccess(data: Int?) {
          RoomLog.d(
            TAG,
            "queryUnreadCount onSuccess,sessionId:$sessionId,sessionType:$sessionType,data:$data"
          )
          callback?.onResult(0, null, emptyList())
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
          RoomLog.d(
            TAG,
            "queryUnreadCount onFailed,sessionId:$sessionId,sessionType:$sessionType,code:$errorCode,msg:$errorMsg"
          )
          callback?.onResult(errorCode, errorMsg, null)
        }
      }
    )
  }

  override suspend fun clearUnreadCount(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    callback: NECallback<in Unit>?
  ) {
    RoomLog.d(TAG, "clearUnreadCount sessionId:$sessionId,sessionType:$sessionType")
    ConversationProvider.clearUnreadCountByIds(
      listOf(conversationId(sessionId, sessionType)),
      VoidFetchCallback(callback)
    )
  }

  /**
   * Deletes only messages cached in v2MsgCache for this conversation, which
   * getSessionMessagesHistory and incoming P2P custom messages fill. Ids not in the cache are
   * dropped silently: two ids, one never fetched, delete one message. If none are cached, an empty
   * list goes to the SDK.
   */
  override suspend fun deleteSessionMessage(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    messageIdList: List<String>,
    callback: NECallback<in Unit>?
  ) {
    RoomLog.d(
      TAG,
      "deleteSessionMessage sessionId:$sessionId,sessionType:$sessionType,messageIdList:$messageIdList"
    )
    val id = conversationId(sessionId, sessionType)
    val list = mutableListOf<V2NIMMessage>()
    messageIdList.forEach {
      v2MsgCache[id]?.get(it)?.let { message -> list.add(message) }
    }
    V2MessageProvider.deleteMessages(
      list.toList(),
      null,
      true,
      VoidFetchCallback(callback)
    )
  }

  /**
   * Clears the whole conversation on the SDK side. The local cache entry for it is removed only
   * when onClearHistoryNotifications reports that conversation.
   */
  override suspend fun deleteAllSessionMessage(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    callback: NECallback<in Unit>?
  ) {
    RoomLog.d(
      TAG,
      "deleteAllSessionMessage  sessionId:$sessionId,sessionType:$sessionType"
    )
    val clearOption =
      V2NIMClearHistoryMessageOption.V2NIMClearHistoryMessageOptionBuilder
        .builder(conversationId(sessionId, sessionType))
        .build()
    V2MessageProvider.clearHistoryMessage(
      clearOption,
      VoidFetchCallback(callback)
    )
  }

  /**
   * A null param or sessionId fails with -1. An unset limit defaults to 20, and unset from/to
   * times default to 0. Every returned message is cached by messageClientId so
   * deleteSessionMessage can find it later.
   */
  override fun getSessionMessagesHistory(
    param: NERoomGetSessionMessagesHistoryParam?,
    callback: NECallback<in List<NERoomSessionMessage>>
  ) {
    val sessionId = param?.sessionId
    if (param == null || sessionId == null) {
      RoomLog.d(TAG, "getSessionMessagesHistory onFailed,sessionId is null")
      CallbackExt.onResult(callback, -1, "sessionId is null")
      return
    }
    RoomLog.d(TAG, "getSessionMessagesHistory param:$param")
    val conversationId = conversationId(sessionId, param.sessionType)

    val option =
      V2NIMMessageListOption.V2NIMMessageListOptionBuilder
        .builder(conversationId)
        .withLimit(param.limit ?: 20)
        .withBeginTime(param.fromTime ?: 0L)
        .withEndTime(param.toTime ?: 0L)
        .withDirection(param.order.directionEnum())
        .build()
    V2MessageProvider.getMessageList(
      option,
      FetchCallbackAdapter(callback) { data: List<V2NIMMessage>? ->
        // 缓存拉取到的消息，供后续按 messageClientId 删除时查找
        val sessionMessagesHistoryCache = v2MsgCache.getOrPut(conversationId) { mutableMapOf() }

        data?.map { v2Message ->
          sessionMessagesHistoryCache[v2Message.messageClientId] = v2Message
          v2Message.toSessionMessage()
        }?.toList() ?: emptyList()
      }
    )
  }

  /**
   * An empty message fails with -1 before anything is built. The custom attachment serializes to
   * the message string unchanged, and broadcast sends set no receivers.
   */
  override suspend fun sendBroadcastCustomMessage(
    chatroomId: String,
    message: String,
    senderExtension: Map<String, Any>?,
    chatroomType: NEChatroomType,
    callback: NECallback<in NERoomChatMessage>?
  ) {
    if (TextUtils.isEmpty(message)) {
      callback?.let { CallbackExt.onResult(it, -1, "Message is empty") }
      return
    }

    sendBroadcastMessage(
      chatroomId,
      null,
      { ChatRoomMessageBuilder.createChatRoomCustomMessage(chatroomId, MsgAttachment { message }) },
      senderExtension,
      chatroomType,
      callback
    )
  }

  /**
   * FORWARD queries in descending order, while BACKWARD and a null order both query in ascending
   * order.
   */
  private fun NEMessageSearchOrder?.directionEnum(): V2NIMMessageQueryDirection {
    return when (this) {
      NEMessageSearchOrder.FORWARD -> V2NIMMessageQueryDirection.V2NIM_QUERY_DIRECTION_DESC
      NEMessageSearchOrder.BACKWARD -> V2NIMMessageQueryDirection.V2NIM_QUERY_DIRECTION_ASC
      else -> V2NIMMessageQueryDirection.V2NIM_QUERY_DIRECTION_ASC
    }
  }

  /**
   * The SDK call is awaited. A failure passes on the SDK code, or -1 when the result carries none.
   */
  override suspend fun updateChatroomTags(
    chatroomId: String,
    tags: String,
    notifyTargetTags: String,
    callback: NECallback<in Unit>?
  ) {
    RoomLog.d(
      TAG,
      "updateChatroomTags roomId:$chatroomId,tags:$tags,notifyTargetTags:$notifyTargetTags"
    )
    val chatRoomService = chatRoomService
    val chatRoomTagsInfo = ChatRoomTagsInfo()
    chatRoomTagsInfo.setTags(tags)
    val result = chatRoomService.updateChatRoomTags(chatroomId, chatRoomTagsInfo).await()
    if (result.success) {
      RoomLog.d(TAG, "updateChatRoomTags onSuccess")
      callback?.let { CallbackExt.onResult(it, 0, "updateChatRoomTags success") }
    } else {
      RoomLog.d(TAG, "updateChatRoomTags onFailed,msg:${result.msg}")
      callback?.let { CallbackExt.onResult(it, result.msg?.code ?: -1, result.msg?.message) }
    }
  }

  /**
   * An empty id fails with -1. Nick and avatar are set only when non-empty, while tags and
   * notifyTargetTags are set whenever non-null, even as empty strings.
   */
  override suspend fun joinChatroom(
    chatroomId: String,
    nickname: String?,
    avatar: String?,
    tags: String?,
    notifyTargetTags: String?,
    callback: NECallback<in Unit>?
  ) {
    RoomLog.d(
      TAG,
      "joinChatroom roomId:$chatroomId,nickname:$nickname,tags:$tags,notifyTargetTags:$notifyTargetTags"
    )
    if (TextUtils.isEmpty(chatroomId)) {
      callback?.onResult(-1, "joinChatroom onFailed,roomId isEmpty", null)
      return
    }
    val enterChatRoomData = EnterChatRoomData(chatroomId)
    if (isImDynamicTokenAuthType()) {
      enterChatRoomData.setLoginAuthType(NERoomIMAuthType.DYNAMIC.ordinal)
      // isImDynamicTokenAuthType has just checked that the token is non-empty. The provider reads
      // the field again each time the SDK calls it.
      enterChatRoomData.setChatRoomAuthProvider { _, _ -> imDynamicToken!! }
      RoomLog.i(
        TAG,
        "enterChatRoom,loginAuthType:${NERoomIMAuthType.DYNAMIC.ordinal},imDynamicToken:***"
      )
    }
    if (!nickname.isNullOrEmpty()) {
      enterChatRoomData.setNick(nickname)
    }
    if (!avatar.isNullOrEmpty()) {
      enterChatRoomData.setAvatar(avatar)
    }
    if (tags != null) {
      enterChatRoomData.setTags(tags)
    }
    if (notifyTargetTags != null) {
      enterChatRoomData.setNotifyTargetTags(notifyTargetTags)
    }
    // Non-independent entry needs an IM login, so the call waits up to 30 seconds for
    // curLoginStatus. On timeout it goes on anyway and lets enterChatRoom report the outcome.
    if (!enterChatRoomData.isIndependentMode && !curLoginStatus.value) {
      withTimeoutOrNull(30 * 1000L) {
        ensureLoggedIn()
      }
    }
    val result = chatRoomService.enterChatRoom(enterChatRoomData).await()
    if (result.success) {
      RoomLog.d(TAG, "joinChatroom onSuccess")
      // The room is recorded only on success, and this set is what lets incoming messages and
      // completed transfers for the room reach listeners.
      joinedChatroomIds.add(chatroomId)
      callback?.let { CallbackExt.onResult(it, 0, "joinChatroom success") }
    } else {
      RoomLog.e(TAG, "joinChatroom onFailed,msg:${result.msg}")
      callback?.let { CallbackExt.onResult(it, result.msg?.code ?: -1, result.msg?.message) }
    }
  }

  /**
   * Drops the room's cached messages and stops forwarding its messages, then exits. There is no
   * callback, and the exit result is not observed.
   */
  override fun leaveChatroom(chatroomId: String) {
    RoomLog.d(TAG, "leaveChatroom roomId:$chatroomId")
    uuid2Msg.removeWhen { _, msg -> msg.sessionId == chatroomId }
    joinedChatroomIds.remove(chatroomId)
    chatRoomService.exitChatRoom(chatroomId)
  }

  override suspend fun sendChatroomTextMessage(
    chatroomId: String,
    receivers: List<String>?,
    message: String,
    senderExtension: Map<String, Any>?,
    chatroomType: NEChatroomType,
    callback: NECallback<in NERoomChatMessage>?
  ) {
    // An empty text fails with -1 before sendChatroomMessage runs its own checks.
    if (TextUtils.isEmpty(message)) {
      callback?.let { CallbackExt.onResult(it, -1, "Message is empty") }
      return
    }
    sendChatroomMessage(
      chatroomId,
      receivers,
      null,
      { ChatRoomMessageBuilder.createChatRoomTextMessage(chatroomId, message) },
      senderExtension,
      chatroomType,
      callback
    )
  }

  override suspend fun sendChatroomImageMessage(
    chatroomId: String,
    receivers: List<String>?,
    messageKey: String?,
    imagePath: String,
    senderExtension: Map<String, Any>?,
    chatroomType: NEChatroomType,
    callback: NECallback<in NERoomChatMessage>?
  ) {
    // The image must exist at call time. The message is built lazily inside sendChatroomMessage,
    // after that method's checks pass.
    val imageFile = File(imagePath)
    if (!imageFile.exists()) {
      callback?.let { CallbackExt.onResult(it, -1, "Image file not exists: $imagePath") }
      return
    }
    sendChatroomMessage(
      chatroomId,
      receivers,
      messageKey,
      { ChatRoomMessageBuilder.createChatRoomImageMessage(chatroomId, imageFile, imageFile.name) },
      senderExtension,
      chatroomType,
      callback
    )
  }

  override suspend fun sendChatroomFileMessage(
    chatroomId: String,
    receivers: List<String>?,
    messageKey: String?,
    filePath: String,
    senderExtension: Map<String, Any>?,
    chatroomType: NEChatroomType,
    callback: NECallback<in NERoomChatMessage>?
  ) {
    // The file must exist at call time. Missing files fail with -1 and the path in the message.
    val file = File(filePath)
    if (!file.exists()) {
      callback?.let { CallbackExt.onResult(it, -1, "File not exists: $filePath") }
      return
    }
    sendChatroomMessage(
      chatroomId,
      receivers,
      messageKey,
      { ChatRoomMessageBuilder.createChatRoomFileMessage(chatroomId, file, file.name) },
      senderExtension,
      chatroomType,
      callback
    )
  }

  override fun downloadAttachment(
    messageUuid: String,
    thumb: Boolean,
    callback: NECallback<in Unit>?
  ) {
    // Works only for messages in uuid2Msg: image and file messages converted by this class, and
    // keyed messages still being sent.
    val chatroomMessage = uuid2Msg[messageUuid]
    if (chatroomMessage == null) {
      callback?.let { CallbackExt.onResult(it, -1, "Message not exists") }
      return
    }
    val downloadJob =
      chatRoomService.downloadAttachment(chatroomMessage as ChatRoomMessage, thumb)
    if (downloadJob == null) {
      callback?.let { CallbackExt.onResult(it, -1, "Message attachment error") }
      return
    }
    // The job stays in downloadAttachmentJobs until one of its three callbacks removes it, so
    // cancelDownloadAttachment can find it while it runs.
    downloadAttachmentJobs[messageUuid] = downloadJob
    downloadJob.setCallback(object : RequestCallback<Void> {
      override fun onSuccess(param: Void?) {
        RoomLog.d(TAG, "Download attachment success")
        downloadAttachmentJobs.remove(messageUuid)
        callback?.let { CallbackExt.onResult(it, 0, "Success") }
      }

      override fun onFailed(code: Int) {
        RoomLog.e(TAG, "Download attachment failed, code:$code")
        downloadAttachmentJobs.remove(messageUuid)
        callback?.let { CallbackExt.onResult(it, code, "Download attachment failed") }
      }

      override fun onException(exception: Throwable?) {
        RoomLog.e(TAG, "Download attachment exception: $exception")
        downloadAttachmentJobs.remove(messageUuid)
        callback?.let {
          CallbackExt.onResult(it, -1, "Download attachment exception: ${exception?.message}")
        }
      }
    })
  }

  /**
   * Success here means only that abort was requested. The map entry is left for the job's own
   * callbacks to remove.
   */
  override fun cancelDownloadAttachment(messageUuid: String, callback: NECallback<in Unit>?) {
    val downloadJob = downloadAttachmentJobs[messageUuid]
    if (downloadJob == null) {
      callback?.let { CallbackExt.onResult(it, -1, "Download job not exists") }
      return
    }
    downloadJob.abort()
    callback?.let { CallbackExt.successWith(it, Unit) }
  }

  /**
   * Sets the nick and marks it to be saved. The returned future is not awaited, so the caller gets
   * no result.
   */
  override suspend fun updateMyChatroomInfo(chatroomId: String, nickname: String?) {
    val chatRoomService = chatRoomService
    val info = ChatRoomMemberUpdate()
    info.setNick(nickname)
    info.setNeedSave(true)
    chatRoomService.updateMyRoomRole(
      chatroomId,
      info,
      true,
      null
    )
  }

  override suspend fun fetchChatRoomMembers(
    chatroomId: String,
    type: MemberQueryType,
    time: Long,
    limit: Int,
    callback: NECallback<in List<ChatRoomMember>>?
  ) {
    // Paging is left to the SDK: type, time and limit are passed through unchanged.
    val result = chatRoomService.fetchRoomMembers(
      chatroomId,
      type,
      time,
      limit
    ).await()
    if (result.success) {
      callback?.onResult(0, "Success", result.value)
    } else {
      RoomLog.e(TAG, "fetchChatRoomMembers failed msg:${result.msg}")
      callback?.let { CallbackExt.onResult(it, result.msg?.code ?: -1, result.msg?.message) }
    }
  }

  override suspend fun fetchChatRoomMembersByIds(
    chatroomId: String,
    accounts: List<String>,
    callback: NECallback<in List<ChatRoomMember>>?
  ) {
    val result = chatRoomService.fetchRoomMembersByIds(
      chatroomId,
      accounts
    ).await()
    if (result.success) {
      callback?.onResult(0, "Success", result.value)
    } else {
      RoomLog.e(TAG, "fetchChatRoomMembers failed msg:${result.msg}")
      callback?.let { CallbackExt.onResult(it, result.msg?.code ?: -1, result.msg?.message) }
    }
  }

  override suspend fun fetchChatroomHistoryMessages(
    chatroomId: String,
    options: IMHistoryMessageSearchOption,
    roomType: NEChatroomType,
    callback: NECallback<in List<NERoomChatMessage>>?
  ) {
    // Passes the search option straight to the SDK and shares result handling with the tag-based
    // query.
    val result = chatRoomService.pullMessageHistoryExType(
      chatroomId,
      options.startTime,
      options.limit,
      options.direction,
      options.typeEnums
    ).await()

    handleFetchChatroomHistoryMessages(result, roomType, callback)
  }

  override suspend fun fetchChatroomHistoryMessagesByTags(
    chatroomId: String,
    options: IMHistoryMessageSearchOption,
    roomType: NEChatroomType,
    callback: NECallback<in List<NERoomChatMessage>>?
  ) {
    // chatroomId must be numeric, since toLong throws NumberFormatException otherwise. QUERY_OLD
    // makes the query reverse with startTime as the upper bound; any other direction uses it as
    // the lower bound. For example, startTime 1000 with QUERY_OLD sets toTime to 1000 and reverse
    // to true.
    val param = GetMessagesByTagsParam(chatroomId.toLong(), options.tags)
    val isReverse = options.direction == QueryDirectionEnum.QUERY_OLD
    param.limit = options.limit
    param.types = options.typeEnums.toMutableList()
    if (isReverse) {
      param.toTime = options.startTime
    } else {
      param.fromTime = options.startTime
    }
    param.setReverse(isReverse)

    val result = chatRoomService.getMessagesByTags(param).await()
    handleFetchChatroomHistoryMessages(result, roomType, callback)
  }

  /**
   * mapNotNull drops unsupported message types, so the list can be shorter than what the SDK
   * returned; a null SDK value yields a null list. Image and file messages are stored in uuid2Msg
   * during conversion, which enables downloadAttachment.
   */
  private fun handleFetchChatroomHistoryMessages(
    result: ResultInfo<List<ChatRoomMessage>>,
    roomType: NEChatroomType,
    callback: NECallback<in List<NERoomChatMessage>>?
  ) {
    if (result.success) {
      val messages = result.value?.mapNotNull { it.convertToNERoomChatMessage(roomType) }
      callback?.onResult(0, "Success", messages)
    } else {
      RoomLog.e(TAG, "fetchChatroomHistoryMessages failed msg:${result.msg}")
      callback?.let { CallbackExt.onResult(it, result.msg?.code ?: -1, result.msg?.message) }
    }
  }

  override fun addFileTransferListener(listener: NEFileTransferListener) {
    fileTransferListeners.addListener(listener)
  }

  override fun removeFileTransferListener(listener: NEFileTransferListener) {
    fileTransferListeners.removeListener(listener)
  }

  /**
   * Success passes on the SDK's result string. Any other code fails with a fixed message, and the
   * exception is not forwarded.
   */
  override suspend fun uploadFile(file: File, mimeType: String, callback: NECallback<in String>?) {
    NIMClient.getService(NosService::class.java).upload(file, mimeType)
      .setCallback(object : RequestCallbackWrapper<String>() {
        override fun onResult(code: Int, result: String?, exception: Throwable?) {
          if (code == ResponseCode.RES_SUCCESS.toInt()) {
            callback?.onResult(0, "UploadFile success", result)
          } else {
            callback?.let { CallbackExt.onResult(it, code, "UploadFile fail") }
          }
        }
      })
  }

  override suspend fun uploadLogs(callback: NECallback<in String>?) {
    RoomLog.e(TAG, "uploadLogs")
    // runCatching covers only what is thrown while starting the upload. Later failures arrive
    // through the wrapper's result code.
    runCatching {
      NIMClient.getService(MiscService::class.java)
        .getSdkLogUpload(false, "", "")
        .setCallback(object : RequestCallbackWrapper<String>() {
          override fun onResult(code: Int, filePath: String?, exception: Throwable?) {
            if (code == ResponseCode.RES_SUCCESS.toInt()) {
              callback?.onResult(0, "UploadLogs success", filePath)
            } else {
              callback?.let { CallbackExt.onResult(it, code, "UploadLogs Fail") }
            }
          }
        })
    }.onFailure {
      RoomLog.e(TAG, "uploadLogs failure", it)
      callback?.let { cb -> CallbackExt.onResult(cb, -1, it.message) }
    }
  }

  /**
   * Seeded lazily from the SDK's current status, then kept in step by loginListener.
   * ensureLoggedIn and joinChatroom read it.
   */
  private val curLoginStatus by lazy {
    MutableStateFlow(currentLoginStatus() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED)
  }

  /**
   * Each registry dispatches to the listeners added through the matching add/remove methods.
   * authListeners is a plain set that is copied before each dispatch.
   */
  private val onlineStatusChangeListeners = ListenerRegistry<IMChatroomOnlineStatusChangeListener>()
  private val chatroomMessageListeners = ListenerRegistry<IMChatroomMessageListener>()
  private val fileTransferListeners = ListenerRegistry<NEFileTransferListener>()
  private val authListeners = HashSet<IMAuthListener>()
  private val recentContactMessageListeners = ListenerRegistry<IMRecentSessionListener>()
  private val recentContactMessageDeletedListeners =
    ListenerRegistry<IMSessionMessageDeletedListener>()
  private val recentContactMessageAllDeletedListeners =
    ListenerRegistry<IMSessionMessageAllDeletedListener>()

  private val chatRoomService by lazy {
    NIMClient.getService(ChatRoomService::class.java)
  }

  /**
   * Null or empty pass-through bodies are ignored; any other body goes to the current
   * passThroughAction.
   */
  private val passThroughObserver by lazy {
    Observer<PassthroughNotifyData> {
      val data = it?.body
      if (!data.isNullOrEmpty()) {
        passThroughAction?.invoke(data)
      }
    }
  }

  /**
   * Maps chatroom connection states to listener calls. UNLOGIN and NET_BROKEN both count as
   * disconnected, and all other states are ignored.
   */
  private val chatroomStatusObserver by lazy {
    Observer<ChatRoomStatusChangeData> { statusData ->
      onlineStatusChangeListeners.notifyListeners {
        when (statusData.status) {
          StatusCode.CONNECTING -> it.onIMConnecting()
          StatusCode.UNLOGIN, StatusCode.NET_BROKEN -> it.onIMDisconnected()
          StatusCode.LOGINING -> it.onIMLogining()
          StatusCode.LOGINED -> it.onIMConnected()
          else -> {}
        }
      }
    }
  }

  /**
   * Keeps only chatroom messages for rooms entered through joinChatroom, groups them by room and
   * converts each, dropping unsupported types. Listeners get one call per room. A room whose
   * messages all convert to null is still reported, with an empty list.
   */
  private val chatroomMsgObserver by lazy {
    Observer<List<ChatRoomMessage>> { messages ->
      messages.filter {
        it.sessionType == SessionTypeEnum.ChatRoom && joinedChatroomIds.contains(it.sessionId)
      }.groupBy { it.sessionId }.mapValues { entry ->
        entry.value.mapNotNull { message ->
          message.toIMChatroomMessage()
        }
      }.forEach { entry ->
        chatroomMessageListeners.notifyListeners { it.onIMChatroomMessageReceived(entry.key, entry.value) }
      }
    }
  }

  /**
   * Unlike the neighbouring observers, this one is not lazy. Anti-spam results are parsed from
   * JSON and reported; parse errors are logged and swallowed so the attachment check still runs.
   * Any FileAttachment in a joined room that has finished transferring is reported as complete,
   * with current equal to total.
   */
  private val chatroomMsgStatusObserver = Observer<ChatRoomMessage> { message ->
    val attachment = message.attachment
    try {
      if (!message.yidunAntiSpamRes.isNullOrEmpty()) {
        val antiSpamRes = GsonBuilder.gson.fromJson(
          message.yidunAntiSpamRes,
          NEYidunAntiSpamRes::class.java
        )
        notifyAntiSpamMessageIntercepted(message.uuid, antiSpamRes)
      }
    } catch (e: Exception) {
      RoomLog.e(TAG, "notifyAntiSpamMessageIntercepted exception", e)
    }
    if (attachment is FileAttachment
      && joinedChatroomIds.contains(message.sessionId)
      && message.attachStatus == AttachStatusEnum.transferred
    ) {
      notifyMessageAttachmentProgress(message.uuid, attachment.size, attachment.size)
    }
  }

  /**
   * Forwards raw transferred and total counts. The key shown to listeners is resolved in
   * notifyMessageAttachmentProgress.
   */
  private val chatroomMsgAttachmentObserver = Observer<AttachmentProgress> {
    notifyMessageAttachmentProgress(it.uuid, it.transferred, it.total)
  }

  private fun notifyFileTransferProgress(path: String, current: Long, total: Long) {
    fileTransferListeners.notifyListeners {
      it.onProgress(
        path,
        current,
        total
      )
    }
  }

  /**
   * Listeners see the caller's messageKey while a keyed send is pending, and the bare uuid once
   * that mapping is gone.
   */
  private fun notifyMessageAttachmentProgress(
    uuid: String,
    current: Long,
    total: Long
  ) {
    chatroomMessageListeners.notifyListeners {
      it.onIMMessageAttachmentProgress(
        getMsgKeyFromMsgUuid(uuid) ?: uuid,
        current,
        total
      )
    }
  }

  private fun notifyAntiSpamMessageIntercepted(
    uuid: String,
    antiSpamRes: NEYidunAntiSpamRes
  ) {
    chatroomMessageListeners.notifyListeners {
      it.onIMAntiSpamMessageIntercepted(getMsgKeyFromMsgUuid(uuid) ?: uuid, antiSpamRes)
    }
  }

  /**
   * Upload progress is reported by transfer key, not by message.
   */
  private val fileTransferProgressObserver = Observer<NosTransferProgress> {
    notifyFileTransferProgress(it.key, it.transferred, it.total)
  }

  /**
   * Called only when observers are detached, so cached messages never outlive a login.
   */
  private fun clearCacheData() {
    uuid2Msg.clear()
    key2Uuid.clear()
    v2MsgCache.clear()
  }

  /**
   * Does nothing when already in the requested state, so repeated login or logout calls never
   * register observers twice. Caches are cleared before detaching. Every observer and listener
   * below is toggled by the same flag.
   */
  private fun setupObservers(register: Boolean) {
    if (register == registered) {
      return
    }
    registered = register
    if (!register) {
      clearCacheData()
    }

    NIMClient.getService(PassthroughServiceObserve::class.java)
      .observePassthroughNotify(passThroughObserver, register)
    NIMClient.getService(ChatRoomServiceObserver::class.java).apply {
      observeReceiveMessage(chatroomMsgObserver, register)
      observeMsgStatus(chatroomMsgStatusObserver, register)
      observeAttachmentProgress(chatroomMsgAttachmentObserver, register)
      observeOnlineStatus(chatroomStatusObserver, register)
    }
    NIMClient.getService(NosServiceObserve::class.java)
      .observeNosTransferProgress(fileTransferProgressObserver, register)
    if (register) {
      V2MessageProvider.addMessageListener(v2MessageListener)
      ConversationProvider.addConversationListener(conversationListener)
    } else {
      V2MessageProvider.removeMessageListener(v2MessageListener)
      ConversationProvider.removeConversationListener(conversationListener)
    }
  }

  /**
   * The nick falls back to fromNick when the extension nick is null or empty. The casts assume the
   * attachment matches msgType and throw ClassCastException otherwise. Unsupported types return
   * null, which the caller filters out.
   */
  private fun ChatRoomMessage.toIMChatroomMessage(): IMChatroomMessage? {
    var senderNick = chatRoomMessageExtension?.senderNick
    if (senderNick.isNullOrEmpty()) {
      senderNick = fromNick
    }
    val senderAvatar = chatRoomMessageExtension?.senderAvatar
    return when (msgType) {
      MsgTypeEnum.text -> {
        println("convertChatroomMessage: ${content} ${notifyTargetTags}")
        IMChatroomTextMessage(
          uuid,
          content,
          senderNick,
          senderAvatar,
          time,
          remoteExtension
        )
      }

      // Custom messages carry the raw attachment string, or an empty string when it is null.
      MsgTypeEnum.custom -> IMChatroomCustomMessage(
        uuid,
        attachStr ?: "",
        senderNick,
        senderAvatar,
        time,
        remoteExtension
      )

      MsgTypeEnum.notification -> {
        val attachment = attachment as ChatRoomNotificationAttachment
        // Only recall notifications carry the recalled message's uuid; all other notifications use
        // an empty string.
        val actionMessageUuid =
          if (attachment is ChatRoomRecallAttachment) attachment.msgUuid else ""
        IMChatroomNotificationMessage(
          uuid,
          attachment.type,
          attachment.operator,
          attachment.operatorNick,
          senderAvatar,
          attachment.targets,
          attachment.targetNicks,
          time,
          remoteExtension,
          actionMessageUuid
        )
      }

      MsgTypeEnum.image -> {
        // Stored so that downloadAttachment can find the message by uuid later.
        uuid2Msg[uuid] = this@toIMChatroomMessage
        val imageAttachment = attachment as ImageAttachment
        IMChatroomImageMessage(
          uuid,
          imageAttachment.displayName,
          imageAttachment.extension,
          imageAttachment.md5,
          imageAttachment.url,
          imageAttachment.size,
          imageAttachment.thumbPathForSave,
          imageAttachment.pathForSave,
          imageAttachment.width,
          imageAttachment.height,
          senderNick,
          senderAvatar,
          time,
          remoteExtension
        )
      }

      MsgTypeEnum.file -> {
        uuid2Msg[uuid] = this@toIMChatroomMessage
        val fileAttachment = attachment as FileAttachment
        IMChatroomFileMessage(
          uuid,
          fileAttachment.displayName,
          fileAttachment.extension,
          fileAttachment.md5,
          fileAttachment.url,
          fileAttachment.size,
          fileAttachment.thumbPathForSave,
          fileAttachment.pathForSave,
          senderNick,
          senderAvatar,
          time,
          remoteExtension
        )
      }

      else -> null
    }
  }

  /**
   * Maps a message uuid to its message. Filled by pending keyed sends and by converted image and
   * file messages; downloads and key lookups read it.
   */
  private val uuid2Msg = mutableMapOf<String, IMMessage>()
  /**
   * Maps a caller-supplied messageKey to a uuid, and holds each entry only while that keyed send
   * is in flight.
   */
  private val key2Uuid = mutableMapOf<String, String>()
  /**
   * Maps a conversation id to a map of messageClientId to message, for P2P session messages.
   * Deletions look messages up here.
   */
  private val v2MsgCache = mutableMapOf<String, MutableMap<String, V2NIMMessage>>()
  /**
   * Insertion-ordered set of rooms entered successfully. Incoming messages and completion events
   * for other rooms are ignored.
   */
  private val joinedChatroomIds = linkedSetOf<String>()
  private val downloadAttachmentJobs = mutableMapOf<String, AbortableFuture<*>>()
  /**
   * True while observers are attached; setupObservers uses it to skip repeated calls.
   */
  private var registered = false
  /**
   * True when IM was already logged in before loginByAuthType ran. logout then leaves the SDK
   * session alone.
   */
  private var reuseIM = false
  /**
   * A later call with the same key overwrites the uuid stored for that key.
   */
  private fun addMessage(messageKey: String, msg: IMMessage) {
    uuid2Msg[msg.messageClientId] = msg
    key2Uuid[messageKey] = msg.messageClientId
  }

  /**
   * Removes every key pointing at this uuid, not just the first.
   */
  private fun removeMessage(uuid: String) {
    uuid2Msg.remove(uuid)
    key2Uuid.removeWhen { _, value -> value == uuid }
  }

  /**
   * Returns null once the uuid is no longer cached. Otherwise it scans key2Uuid linearly and
   * returns the first key that maps to the uuid.
   */
  private fun getMsgKeyFromMsgUuid(uuid: String): String? {
    if (!uuid2Msg.containsKey(uuid)) return null
    return key2Uuid.entries.firstOrNull { it.value == uuid }?.key
  }

  private suspend fun sendChatroomMessage(
    chatroomId: String?,
    receivers: List<String>?,
    messageKey: String?,
    messageBuilder: () -> ChatRoomMessage,
    senderExtension: Map<String, Any>?,
    chatroomType: NEChatroomType,
    callback: NECallback<in NERoomChatMessage>?
  ) {
    RoomLog.d(
      TAG,
      "Send chatroom message roomId: $chatroomId, receivers: ${receivers?.joinToString()} messageKey: $messageKey senderExtension: $senderExtension"
    )
    // Checks run in order: empty room id, then any empty receiver string. Both fail with -1 before
    // the message is built.
    if (TextUtils.isEmpty(chatroomId)) {
      RoomLog.e(TAG, "Send chatroom message fail: empty roomId")
      callback?.let { CallbackExt.onResult(it, -1, "RoomId is empty") }
      return
    }
    if (receivers?.any { it.isEmpty() } == true) {
      callback?.let { CallbackExt.onResult(it, -1, "Receivers is empty") }
      return
    }
    val message = messageBuilder()
    // senderExtension becomes the remote extension, which convertToNERoomChatMessage later splits
    // into extension and targets.
    senderExtension?.let {
      message.setRemoteExtension(it)
    }
    // ifNotEmpty skips both null and empty lists, leaving the message without target accounts.
    receivers.ifNotEmpty { message.setToAccounts(it.toList()) }
    // The key is registered before sending, so progress and anti-spam events raised during the
    // send carry it.
    messageKey?.let {
      addMessage(it, message)
    }
    val result = chatRoomService.sendMessage(message, true).await()
    if (result.success) {
      RoomLog.d(TAG, "Send chatroom message success")
      // The key mapping is dropped on both success and failure. Converting an image or file
      // message puts it back into uuid2Msg, so it stays downloadable.
      removeMessage(message.uuid)
      callback?.onResult(0, "Success", message.convertToNERoomChatMessage(chatroomType))
    } else {
      RoomLog.e(TAG, "Send chatroom message failed, msg:${result.msg}")
      removeMessage(message.uuid)
      callback?.let { CallbackExt.onResult(it, result.msg?.code ?: -1, result.msg?.message) }
    }
  }

  /**
   * Same flow as sendChatroomMessage but without receiver handling. Its only caller,
   * sendBroadcastCustomMessage, passes a null messageKey.
   */
  private suspend fun sendBroadcastMessage(
    chatroomId: String?,
    messageKey: String?,
    messageBuilder: () -> ChatRoomMessage,
    senderExtension: Map<String, Any>?,
    chatroomType: NEChatroomType,
    callback: NECallback<in NERoomChatMessage>?
  ) {
    RoomLog.d(
      TAG,
      "Send broadcast message roomId: $chatroomId, messageKey: $messageKey senderExtension: $senderExtension"
    )
    if (TextUtils.isEmpty(chatroomId)) {
      RoomLog.e(TAG, "Send broadcast message fail: empty roomId")
      callback?.let { CallbackExt.onResult(it, -1, "RoomId is empty") }
      return
    }
    val message = messageBuilder()
    senderExtension?.let {
      message.setRemoteExtension(it)
    }
    messageKey?.let {
      addMessage(it, message)
    }
    val result = chatRoomService.sendMessage(message, true).await()
    if (result.success) {
      RoomLog.d(TAG, "Send broadcast message success")
      removeMessage(message.uuid)
      callback?.onResult(0, "Success", message.convertToNERoomChatMessage(chatroomType))
    } else {
      RoomLog.e(TAG, "Send broadcast message failed, msg:${result.msg}")
      removeMessage(message.uuid)
      callback?.let { CallbackExt.onResult(it, result.msg?.code ?: -1, result.msg?.message) }
    }
  }

  private fun ChatRoomMessage.convertToNERoomChatMessage(roomType: NEChatroomType): NERoomChatMessage? {
    val timestamp = time
    val uuid = uuid
    // Unlike toIMChatroomMessage, the nick falls back to fromNick only when the extension nick is
    // null, so an empty extension nick is kept. When both are null, the nick is an empty string.
    val senderNick =
      chatRoomMessageExtension?.senderNick ?: fromNick ?: ""
    val senderAvatar = chatRoomMessageExtension?.senderAvatar
    val (messageExtension, targets) =
      NERoomChatControllerImpl.parseChatroomMessageExtension(this.remoteExtension)
    when (msgType) {
      MsgTypeEnum.text -> {
        return RoomTextMessages(
          uuid,
          fromAccount,
          senderNick,
          senderAvatar,
          targets,
          content,
          timestamp,
          roomType,
          this.remoteExtension
        )
      }

      MsgTypeEnum.file -> {
        uuid2Msg[this.uuid] = this@convertToNERoomChatMessage
        val fileAttachment = attachment as FileAttachment
        return RoomFileMessages(
          uuid,
          messageExtension,
          senderNick,
          senderAvatar,
          targets,
          timestamp,
          fileAttachment.displayName,
          fileAttachment.extension,
          fileAttachment.md5,
          fileAttachment.url,
          fileAttachment.size,
          fileAttachment.thumbPathForSave,
          fileAttachment.pathForSave,
          roomType,
          this.remoteExtension
        )
      }

      MsgTypeEnum.image -> {
        uuid2Msg[this.uuid] = this@convertToNERoomChatMessage
        val imageAttachment = attachment as ImageAttachment
        return RoomImageMessages(
          uuid,
          messageExtension,
          senderNick,
          senderAvatar,
          targets,
          timestamp,
          imageAttachment.displayName,
          imageAttachment.extension,
          imageAttachment.md5,
          imageAttachment.url,
          imageAttachment.size,
          imageAttachment.thumbPathForSave,
          imageAttachment.pathForSave,
          imageAttachment.width,
          imageAttachment.height,
          roomType,
          this.remoteExtension
        )
      }

      MsgTypeEnum.notification -> {
        val notificationAttachment = attachment as ChatRoomNotificationAttachment
        // Only member-in, member-exit and recall are told apart; every other notification type
        // becomes UNDEFINED.
        val roomChatEventType = when (notificationAttachment.type) {
          NotificationType.ChatRoomMemberIn -> NERoomChatEventType.ENTER
          NotificationType.ChatRoomMemberExit -> NERoomChatEventType.EXIT
          NotificationType.ChatRoomRecall -> NERoomChatEventType.RECALL
          else -> NERoomChatEventType.UNDEFINED
        }
        // A message without fromAccount yields no user.
        val user = fromAccount?.let { RoomMemberObserverImpl(it, fromNick ?: "") }
        // Each target's nick is looked up by its index in targets. indexOf returns the first
        // match, so an account listed twice gets the nick of its first occurrence. A missing nick
        // list gives an empty string.
        val targetMembers = targets?.map { account ->
          RoomMemberObserverImpl(
            account,
            notificationAttachment.targetNicks?.get(targets.indexOf(account)) ?: ""
          )
        }
        return RoomNotificationMessages(
          uuid,
          messageExtension,
          senderNick,
          senderAvatar,
          targets,
          timestamp,
          roomChatEventType,
          user,
          targetMembers,
          getMsgKeyFromMsgUuid(uuid),
          roomType,
          this.remoteExtension
        )
      }

      MsgTypeEnum.custom -> {
        return RoomCustomMessages(
          uuid,
          messageExtension,
          senderNick,
          senderAvatar,
          targets,
          attachStr ?: "",
          timestamp,
          roomType,
          this.remoteExtension
        )
      }

      else -> return null
    }
  }

  /**
   * A null config returns null, so the SDK keeps its defaults. Each enum field is mapped one to
   * one and only when set; otherwise the ServerAddresses default stays.
   */
  private fun NEIMServerConfig?.toServerAddresses(): ServerAddresses? {
    this ?: return null
    val serverAddresses = ServerAddresses()
    serverAddresses.module = module
    serverAddresses.publicKeyVersion = version
    serverAddresses.lbs = lbs
    serverAddresses.lbsBackup = lbsBackup?.toList()
    serverAddresses.defaultLink = link
    serverAddresses.defaultLinkBackup = linkBackup?.toList()
    serverAddresses.nosUploadLbs = nosLbs
    serverAddresses.nosUploadDefaultLink = nosUploader
    serverAddresses.nosUpload = nosUploaderHost
    serverAddresses.nosSupportHttps = httpsEnabled
    serverAddresses.nosDownloadUrlFormat = nosDownloader
    serverAddresses.nosDownload = nosAccelerateHost
    serverAddresses.nosAccess = nosAccelerate
    serverAddresses.ntServerAddress = ntServer
    serverAddresses.bdServerAddress = bdServer
    serverAddresses.dedicatedClusteFlag = dedicatedClusteFlag
    negoKeyNeca?.let {
      serverAddresses.negoKeyNeca = when (it) {
        NEIMServerConfig.AsymmetricType.RSA -> AsymmetricType.RSA
        NEIMServerConfig.AsymmetricType.SM2 -> AsymmetricType.SM2
        NEIMServerConfig.AsymmetricType.RSA_OAEP_1 -> AsymmetricType.RSA_OAEP_1
        NEIMServerConfig.AsymmetricType.RSA_OAEP_256 -> AsymmetricType.RSA_OAEP_256
      }
    }
    serverAddresses.negoKeyEncaKeyVersion = negoKeyEncaKeyVersion
    serverAddresses.negoKeyEncaKeyParta = negoKeyEncaKeyParta
    serverAddresses.negoKeyEncaKeyPartb = negoKeyEncaKeyPartb
    commEnca?.let {
      serverAddresses.commEnca = when (it) {
        NEIMServerConfig.SymmetryType.RC4 -> SymmetryType.RC4
        NEIMServerConfig.SymmetryType.AES -> SymmetryType.AES
        NEIMServerConfig.SymmetryType.SM4 -> SymmetryType.SM4
      }
    }
    serverAddresses.linkIpv6 = linkIpv6
    ipProtocolVersion?.let {
      serverAddresses.ipProtocolVersion = when (it) {
        NEIMServerConfig.IPVersion.IPV4 -> IPVersion.IPV4
        NEIMServerConfig.IPVersion.IPV6 -> IPVersion.IPV6
        NEIMServerConfig.IPVersion.ANY -> IPVersion.ANY
      }
    }
    serverAddresses.probeIpv4Url = probeIpv4Url
    serverAddresses.probeIpv6Url = probeIpv6Url
    handshakeType?.let {
      serverAddresses.handshakeType = when (it) {
        NEIMServerConfig.HandshakeType.V0 -> NimHandshakeType.V0
        NEIMServerConfig.HandshakeType.V1 -> NimHandshakeType.V1
      }
    }
    serverAddresses.nosCdnEnable = nosCdnEnable
    serverAddresses.nosDownloadSet = nosAccelerateHostList?.toSet()
    return serverAddresses
  }

  /**
   * Needs both the DYNAMIC ordinal in extras and a non-empty token. With the token missing, static
   * auth is used even if the type asks for dynamic.
   */
  private fun isImDynamicTokenAuthType(): Boolean {
    return authType == NERoomIMAuthType.DYNAMIC.ordinal && !imDynamicToken.isNullOrEmpty()
  }

  /**
   * Only P2P survives in either direction; every other type collapses to None, so any non-P2P type
   * comes back as None after a round trip.
   */
  private fun NERoomSessionTypeEnum.toIMSessionType(): SessionTypeEnum {
    return when (this) {
      NERoomSessionTypeEnum.P2P -> SessionTypeEnum.P2P
      else -> SessionTypeEnum.None
    }
  }

  private fun SessionTypeEnum.toRoomSessionType(): NERoomSessionTypeEnum {
    return when (this) {
      SessionTypeEnum.P2P -> NERoomSessionTypeEnum.P2P
      else -> NERoomSessionTypeEnum.None
    }
  }

  private fun V2NIMConversationType.toRoomSessionType(): NERoomSessionTypeEnum {
    return when (this) {
      V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P -> NERoomSessionTypeEnum.P2P
      else -> NERoomSessionTypeEnum.None
    }
  }

  /**
   * senderId is passed in two positions and an empty string in another. The raw attachment, or an
   * empty string when there is none, goes last.
   */
  private fun V2NIMMessage.toIMCustomSessionMessage(): IMCustomSessionMessage {
    return IMCustomSessionP2PMessage(
      senderId,
      conversationType.toRoomSessionType(),
      createTime,
      messageClientId,
      "",
      senderId,
      attachment?.raw ?: ""
    )
  }

  private val v2MessageListener: V2NIMMessageListener = object : V2NIMMessageListenerAdapter() {
    // 处理接收到的 P2P 自定义消息
    override fun onReceiveMessages(messages: List<V2NIMMessage>?) {
      if (messages == null) return

      // Only P2P custom messages are handled. They are grouped by conversation id and cached for
      // later deletion, then passed as one batch per conversation to receiveSessionAction.
      val result = messages.filter {
        it.conversationType == V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P
      }.filter {
        it.messageType == V2NIMMessageType.V2NIM_MESSAGE_TYPE_CUSTOM
      }.groupBy { it.conversationId }

      result.forEach { (sessionId, messages) ->
        val messageCache = v2MsgCache.getOrPut(sessionId) { mutableMapOf() }
        val changes = messages.map { message ->
          messageCache[message.messageClientId] = message
          message.toIMCustomSessionMessage()
        }
        receiveSessionAction?.invoke(changes)
      }
    }

    // 消息删除通知
    override fun onMessageDeletedNotifications(messageDeletedNotifications: List<V2NIMMessageDeletedNotification>?) {
      messageDeletedNotifications?.forEach { notification ->
        val messageClientId = notification.messageRefer.messageClientId
        val conversationId = notification.messageRefer.conversationId
        val conversationType = notification.messageRefer.conversationType
        // The cache entry is removed whether or not anyone is notified. Listeners hear only of
        // messages that were cached and are P2P.
        val message = v2MsgCache[conversationId]?.remove(messageClientId)
        if (message != null && conversationType == V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P) {
          val changes = message.toIMCustomSessionMessage()
          recentContactMessageDeletedListeners.notifyListeners { listener -> listener.onDeleted(changes) }
        }
      }
    }

    // 清空会话历史记录
    override fun onClearHistoryNotifications(clearHistoryNotifications: List<V2NIMClearHistoryNotification>?) {
      // The conversation's cache is dropped, and listeners are notified for every cleared
      // conversation, even if nothing was cached.
      clearHistoryNotifications?.forEach { value ->
        val conversationId = value.conversationId
        v2MsgCache.remove(conversationId)?.apply {
          clear()
        }
        val conversationTargetId = V2NIMConversationIdUtil.conversationTargetId(value.conversationId)
        // The type goes through toRoomSessionType, so only P2P conversations report P2P and all
        // others report None.
        val conversationType = V2NIMConversationIdUtil.conversationType(value.conversationId).toRoomSessionType()
        recentContactMessageAllDeletedListeners.notifyListeners {
          it.onDeleted(
            conversationTargetId,
            conversationType
          )
        }
      }
    }
  }

  private val conversationListener: V2NIMConversationListener = object : V2ConversationListenerAdapter() {
    override fun onConversationChanged(conversationList: List<V2NIMConversation>?) {
      if (conversationList == null) return

      // Only P2P conversations are reported. A conversation without a last message gives time 0
      // and an empty id and content. Listeners are called once with the whole batch, and not at
      // all when nothing is left.
      conversationList.filter {
        it.type == V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P
      }.map { conversation: V2NIMConversation ->
        IMCustomSessionChange(
          V2NIMConversationIdUtil.conversationTargetId(conversation.conversationId),
          conversation.type.toRoomSessionType(),
          conversation.lastMessage
            ?.messageRefer
            ?.createTime ?: 0,
          conversation.lastMessage?.messageRefer?.messageClientId ?: "",
          conversation.lastMessage
            ?.messageRefer
            ?.senderId,
          conversation.name,
          conversation.unreadCount,
          conversation.lastMessage?.attachment
            ?.raw
            ?: ""
        )
      }.takeIf { it.isNotEmpty() }?.let { changes ->
        recentContactMessageListeners.notifyListeners { it.onChanges(changes) }
      }
    }
  }

  /**
   * Registered once by onInitializationCompleted rather than by setupObservers, so it keeps
   * tracking login state across logins and logouts.
   */
  private val loginListener =
    object : V2LoginListenerAdapter() {
      override fun onLoginStatus(status: V2NIMLoginStatus?) {
        super.onLoginStatus(status)
        // Updating the state flow releases any coroutine waiting in ensureLoggedIn.
        curLoginStatus.value = status == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED
        when (status) {
          V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT -> notifyAuthEvent(IMAuthEvent.LOGGED_OUT)
          V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED -> notifyAuthEvent(IMAuthEvent.LOGGED_IN)
          else -> {}
        }
      }

      override fun onKickedOffline(detail: V2NIMKickedOfflineDetail?) {
        super.onKickedOffline(detail)
        notifyAuthEvent(IMAuthEvent.KICK_OUT)
      }

      override fun onConnectStatus(status: V2NIMConnectStatus?) {
        super.onConnectStatus(status)
        // Disconnects after an explicit logout are not reported as NET_BROKEN; only drops while
        // the login status is not LOGOUT count.
        if (status == V2NIMConnectStatus.V2NIM_CONNECT_STATUS_DISCONNECTED && currentLoginStatus() != V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT) {
          notifyAuthEvent(IMAuthEvent.NET_BROKEN)
        }
      }
    }

  private fun notifyAuthEvent(event: IMAuthEvent) {
    // Dispatches on a copy, so a listener may add or remove listeners during the call without a
    // ConcurrentModificationException.
    val listeners = authListeners.toList()
    listeners.forEach {
      it.onIMAuthEvent(event)
    }
  }
}

/**
 * Turns an SDK InvocationFuture into a suspending call that never throws for SDK errors. Success
 * wraps the value and onFailed wraps the code. onException wraps code -1 with the exception
 * message, or an empty string when there is none. suspendCoroutine is not cancellable, so the
 * caller stays suspended until the SDK answers.
 */
suspend fun <T> InvocationFuture<T>.await(): ResultInfo<T> = suspendCoroutine { continuation ->
    this.setCallback(object : RequestCallback<T> {
        override fun onSuccess(param: T) {
            continuation.resume(ResultInfo(param))
        }

        override fun onFailed(code: Int) {
            continuation.resume(ResultInfo(null, false, ErrorMsg(code)))
        }

        override fun onException(exception: Throwable?) {
            val error = ErrorMsg(-1, exception?.message ?: "", exception)
            continuation.resume(ResultInfo(null, false, error))
        }
    })
}
