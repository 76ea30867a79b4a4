/*
 * Runs the voice room by pairing Retrofit calls to the room server with the RTC engine, whose
 * event callback this class also is. Each call first passes guards for initialize, login and room,
 * then goes through send, which turns the server envelope into a code, message and data. Joining
 * and leaving span both systems. The server answer is acted on first, then the engine is told, and
 * the caller's callback waits in pendingJoin or pendingLeave until onJoinChannel or onLeaveChannel
 * arrives. Room state is filled on join and emptied by clearRoom. Engine events keep the member
 * list current and are passed on to listeners.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import android.content.Context
import com.google.gson.Gson
import com.netease.lava.nertc.sdk.NERtcCallback
import com.netease.lava.nertc.sdk.NERtcCreateAudioEffectOption
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.yunxin.kit.common.network.NetRequestCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.voiceroomkit.api.NECreateVoiceRoomOptions
import com.netease.yunxin.kit.voiceroomkit.api.NECreateVoiceRoomParams
import com.netease.yunxin.kit.voiceroomkit.api.NEJoinVoiceRoomOptions
import com.netease.yunxin.kit.voiceroomkit.api.NEJoinVoiceRoomParams
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomEndReason
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKitConfig
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomListener
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomCreateAudioEffectOption
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomMember
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomSeatInfo
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomSeatRequestItem
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomMember
import com.netease.yunxin.kit.voiceroomkit.impl.service.VoiceRoomService
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The voice room kit: the room server (HTTP, at the "baseUrl" extra of initialize) holds rooms, members and
 * seats; the RTC engine carries the audio and reports joins, leaves and mute states back.
 */
class VoiceRoomKitImpl : NEVoiceRoomKit, NERtcCallback {
  companion object {
    private const val TAG = "NEVoiceRoomKit"
    /**
     * Used for local refusals and for network failures, where there is no server code.
     */
    const val ERROR_CODE_FAILED = -1
  }

  private val listeners = ListenersFactory()
  private val gson = Gson()
  private var appKey = ""
  private var service: VoiceRoomService? = null

  /**
   * Volatile because the OkHttp interceptor reads it on request threads while login and logout
   * write it.
   */
  @Volatile private var account: String? = null

  @Volatile private var token: String? = null
  /**
   * Non-null from a successful server join until clearRoom; roomService treats it as the in-a-room
   * test.
   */
  private var roomInfo: NEVoiceRoomInfo? = null
  private var localMember: VoiceRoomMember? = null
  /**
   * Copy-on-write, so engine callbacks and getAllMemberList can iterate while another thread
   * changes it.
   */
  private val members = CopyOnWriteArrayList<VoiceRoomMember>()
  /**
   * Holds the join callback from joinRoom until onJoinChannel or a server error; while it is set,
   * a second join is refused.
   */
  private var pendingJoin: NECallback2<Unit>? = null
  /**
   * Set only between a server leave or end success and onLeaveChannel; carries the reason
   * listeners will get.
   */
  private var pendingLeave: Pair<NECallback2<Unit>, NEVoiceRoomEndReason>? = null

  /**
   * Looks up the engine singleton on every access instead of caching it.
   */
  private val engine: NERtcEx get() = NERtcEx.getInstance()

  /**
   * The as? cast turns a non-String baseUrl into null, so a missing, empty or wrongly typed URL
   * fails before anything is built.
   */
  override fun initialize(context: Context, config: NEVoiceRoomKitConfig, callback: NEVoiceRoomCallback<Unit>?) {
    val baseUrl = config.extras["baseUrl"] as? String
    if (config.appKey.isEmpty() || baseUrl.isNullOrEmpty()) {
      callback?.onFailure(ERROR_CODE_FAILED, "appKey or baseUrl is empty")
      return
    }
    appKey = config.appKey
    // The interceptor reads account and token on each request, so headers follow login and logout
    // without rebuilding the client.
    val client = OkHttpClient.Builder().addInterceptor { chain ->
      val request = chain.request().newBuilder().header("AppKey", appKey)
      account?.let { request.header("user", it) }
      token?.let { request.header("token", it) }
      chain.proceed(request.build())
    }.build()
    // Retrofit needs a base URL ending in a slash, so one is added: host/api becomes host/api/.
    service = Retrofit.Builder()
      .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
      .client(client)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .build()
      .create(VoiceRoomService::class.java)
    // Registers this object for engine events, so onJoinChannel and the other overrides below
    // receive them.
    engine.init(context, appKey, this)
    VoiceRoomLog.i(TAG, "initialize appKey=$appKey baseUrl=$baseUrl")
    callback?.onSuccess(Unit)
  }

  override fun isInitialized(): Boolean = service != null

  /**
   * The login request carries whatever user and token headers are already stored, because they
   * change only after success.
   */
  override fun login(account: String, token: String, callback: NEVoiceRoomCallback<Unit>?) {
    val service = service ?: return notInitialized(callback)
    service.login(appKey, mapOf("account" to account, "token" to token))
      .send(object : NECallback2<Unit>() {
        override fun onSuccess(data: Unit?) {
          // Stored only on success, so a failed login keeps any earlier credentials.
          this@VoiceRoomKitImpl.account = account
          this@VoiceRoomKitImpl.token = token
          callback?.onSuccess(Unit)
        }

        override fun onError(code: Int, message: String?) {
          VoiceRoomLog.e(TAG, "login error: code=$code message=$message")
          callback?.onFailure(code, message)
        }
      })
  }

  /**
   * No request is sent, and any joined room and RTC channel stay as they are.
   */
  override fun logout(callback: NEVoiceRoomCallback<Unit>?) {
    account = null
    token = null
    callback?.onSuccess(Unit)
  }

  override fun isLoggedIn(): Boolean = account != null

  override fun addVoiceRoomListener(listener: NEVoiceRoomListener) {
    listeners.add(listener)
  }

  override fun removeVoiceRoomListener(listener: NEVoiceRoomListener) {
    listeners.remove(listener)
  }

  override fun createRoom(
    params: NECreateVoiceRoomParams,
    options: NECreateVoiceRoomOptions,
    callback: NEVoiceRoomCallback<NEVoiceRoomInfo>?
  ) {
    // Needs initialize and login but no room; creating leaves roomInfo unset.
    val service = loggedInService(callback) ?: return
    // Fields are renamed for the server: title goes out as roomTopic and nick as roomName.
    val body = mapOf(
      "roomTopic" to params.title, "roomName" to params.nick, "seatCount" to params.seatCount,
      "configId" to params.configId, "cover" to params.cover, "ext" to params.ext
    )
    // Adapts the NetRequestCallback so that code 0 calls success and any other code calls error.
    service.createRoom(appKey, body).send(CreateRoomCallback(callback).asNECallback())
  }

  override fun getRoomInfo(liveRecordId: Long, callback: NEVoiceRoomCallback<NEVoiceRoomInfo>) {
    val service = loggedInService(callback) ?: return
    service.getRoomInfo(appKey, liveRecordId).send(object : NECallback2<VoiceRoomInfo>() {
      override fun onSuccess(data: VoiceRoomInfo?) {
        // A success with null data reaches the caller as onSuccess(null), not as a failure.
        callback.onSuccess(data?.let { VoiceRoomUtils.voiceRoomInfo2NEVoiceRoomInfo(it) })
      }

      override fun onError(code: Int, message: String?) {
        callback.onFailure(code, message)
      }
    })
  }

  override fun getCurrentRoomInfo(): NEVoiceRoomInfo? = roomInfo

  override fun joinRoom(params: NEJoinVoiceRoomParams, options: NEJoinVoiceRoomOptions, callback: NEVoiceRoomCallback<Unit>?) {
    val service = loggedInService(callback) ?: return
    // Captured now so the member built later uses the account that started the join.
    val self = account!!
    // Checking pendingJoin as well refuses a second join while the first request or RTC join is
    // still in flight.
    if (roomInfo != null || pendingJoin != null) {
      callback?.onFailure(ERROR_CODE_FAILED, "already in a room")
      return
    }
    val joinCallback = JoinRoomCallback(callback)
    // Set before the request so onJoinChannel can find it once the engine has joined.
    pendingJoin = joinCallback
    val body = mapOf("userName" to params.nick, "avatar" to params.avatar, "role" to params.role.value)
    service.joinRoom(appKey, params.roomUuid, body).send(object : NECallback2<com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomJoinResult>() {
      override fun onSuccess(data: com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomJoinResult?) {
        // A success without a body is treated as an error, which also clears pendingJoin.
        if (data == null) return onError(ERROR_CODE_FAILED, "empty join answer")
        // The local member starts with audio on and not banned, and keeps the server-assigned RTC
        // uid for matching engine events.
        val me = VoiceRoomMember(self, params.nick, params.role.value, true, false, params.avatar, emptyMap(), data.rtcUid)
        // Locked so onUserJoined and clearRoom never see roomInfo set beside a half-filled member
        // list.
        synchronized(this@VoiceRoomKitImpl) {
          roomInfo = VoiceRoomUtils.voiceRoomInfo2NEVoiceRoomInfo(data.room)
          localMember = me
          members.clear()
          // The server's entries for this user are dropped and the local one is added last, so
          // self appears exactly once.
          data.members?.filter { it.account != self }?.let { members.addAll(it) }
          members.add(me)
        }
        // The join completes when the engine reports onJoinChannel.
        val rc = engine.joinChannel(data.rtcToken, data.channelName, data.rtcUid)
        // A synchronous engine refusal goes through onJoinChannel, which clears the room and fails
        // the waiting callback with the engine's code.
        if (rc != NERtcEx.OK) onJoinChannel(rc, 0, 0, data.rtcUid)
      }

      override fun onError(code: Int, message: String?) {
        pendingJoin = null
        joinCallback.onResult(code, message, null)
      }
    })
  }

  /**
   * Acts only while a join is waiting; engine join reports without one are ignored.
   */
  override fun onJoinChannel(result: Int, channelId: Long, elapsed: Long, uid: Long) {
    val callback = pendingJoin ?: return
    pendingJoin = null
    if (result != NERtcEx.OK) {
      // roomInfo was already set from the server answer, so an RTC failure has to undo it.
      clearRoom()
      callback.onResult(result, "join rtc channel failed", null)
      return
    }
    callback.onResult(0, null, Unit)
  }

  /**
   * Room state is cleared on every engine leave, even one not requested here; only a requested
   * leave answers a callback and fires onRoomEnded.
   */
  override fun onLeaveChannel(result: Int) {
    // Read and cleared before clearRoom, so a later, unrelated leave cannot reuse the reason.
    val pending = pendingLeave
    pendingLeave = null
    clearRoom()
    pending ?: return
    // The caller is answered first; then listeners get the stored reason, e.g. LEAVE_BY_SELF after
    // leaveRoom.
    pending.first.onResult(0, null, Unit)
    listeners.forEach { it.onRoomEnded(pending.second) }
  }

  override fun onUserJoined(uid: Long) {
    // The engine only knows the RTC id: the room server's member list tells who joined after us.
    val room = roomInfo ?: return
    // Fetches the whole member list and keeps only entries with the joined uid.
    service?.getMembers(appKey, room.roomUuid)?.send(object : NECallback2<List<VoiceRoomMember>>() {
      override fun onSuccess(data: List<VoiceRoomMember>?) = synchronized(this@VoiceRoomKitImpl) {
        // The identity check drops answers that arrive after leaving or rejoining; the none check
        // stops a repeated event from adding the member twice.
        if (roomInfo === room && members.none { it.rtcUid == uid }) data?.filter { it.rtcUid == uid }?.let { members.addAll(it) }
      }
    })
  }

  override fun onUserLeave(uid: Long, reason: Int) {
    // The local member is never removed here; an unknown uid changes nothing and notifies no one.
    val gone = members.filter { it.rtcUid == uid && it !== localMember }
    if (gone.isEmpty()) return
    members.removeAll(gone)
    listeners.forEach { it.onMemberLeaveRoom(gone) }
  }

  override fun onUserAudioMute(uid: Long, muted: Boolean) {
    val member = members.firstOrNull { it.rtcUid == uid } ?: return
    // The engine names no operator, so operateBy is null; the member is changed in place, so
    // earlier getAllMemberList copies see the change too.
    member.isAudioOn = !muted
    listeners.forEach { it.onMemberAudioMuteChanged(member, muted, null) }
  }

  override fun leaveRoom(callback: NEVoiceRoomCallback<Unit>?) {
    val service = roomService(callback) ?: return
    // roomService returned non-null only after finding roomInfo set.
    service.removeMember(appKey, roomInfo!!.roomUuid, account!!)
      .send(leaveAfter(callback.asNECallback(), NEVoiceRoomEndReason.LEAVE_BY_SELF))
  }

  override fun endRoom(callback: NEVoiceRoomCallback<Unit>?) {
    val service = roomService(callback) ?: return
    // Same two-step path as leaveRoom, but the server ends the room and listeners get
    // CLOSE_BY_MEMBER.
    service.endRoom(appKey, roomInfo!!.roomUuid).send(leaveAfter(EndRoomCallback(callback), NEVoiceRoomEndReason.CLOSE_BY_MEMBER))
  }

  /** Once the server agrees, leaves the RTC channel; the callback answers when the engine reports the leave. */
  private fun leaveAfter(callback: NECallback2<Unit>, reason: NEVoiceRoomEndReason) = object : NECallback2<Unit>() {
    override fun onSuccess(data: Unit?) {
      // Stored before leaveChannel in case the engine reports the leave during the call.
      pendingLeave = callback to reason
      val rc = engine.leaveChannel()
      // If the engine refuses, onLeaveChannel runs directly, so local state is still cleared and
      // the caller still gets an answer.
      if (rc != NERtcEx.OK) onLeaveChannel(rc)
    }

    override fun onError(code: Int, message: String?) {
      callback.onResult(code, message, null)
    }
  }

  private fun clearRoom() {
    // Uses the same lock as the join and onUserJoined writes, so the three fields are emptied
    // together.
    synchronized(this) {
      roomInfo = null
      localMember = null
      members.clear()
    }
  }

  override fun getLocalMember(): NEVoiceRoomMember? = localMember

  /**
   * Returns a copy, so later joins and leaves do not change a list the caller holds.
   */
  override fun getAllMemberList(): List<NEVoiceRoomMember> = members.toList()

  override fun kickMemberOut(account: String, callback: NEVoiceRoomCallback<Unit>) {
    val service = roomService(callback) ?: return
    val kickCallback = KickMemberOutCallback(callback)
    service.removeMember(appKey, roomInfo!!.roomUuid, account).send(object : NECallback2<Unit>() {
      override fun onSuccess(data: Unit?) {
        // Removal happens only after the server agrees; listeners hear of it only if the account
        // was in the list.
        val gone = members.filter { it.account == account }
        members.removeAll(gone)
        if (gone.isNotEmpty()) listeners.forEach { it.onMemberLeaveRoom(gone) }
        kickCallback.onResult(0, null, Unit)
      }

      override fun onError(code: Int, message: String?) {
        kickCallback.onResult(code, message, null)
      }
    })
  }

  override fun getSeatInfo(callback: NEVoiceRoomCallback<NEVoiceRoomSeatInfo>) {
    val service = roomService(callback) ?: return
    service.getSeatInfo(appKey, roomInfo!!.roomUuid).send(callback.asNECallback())
  }

  override fun getSeatRequestList(callback: NEVoiceRoomCallback<List<NEVoiceRoomSeatRequestItem>>) {
    val service = roomService(callback) ?: return
    service.getSeatRequestList(appKey, roomInfo!!.roomUuid).send(callback.asNECallback())
  }

  /**
   * Each pair becomes a body field, and action picks the server operation, e.g.
   * submitSeatRequest(2, true, null) sends action=submitRequest, seatIndex=2, exclusive=true,
   * ext=null.
   */
  private fun seatAction(callback: NEVoiceRoomCallback<Unit>?, necallback: NECallback<Unit>, vararg body: Pair<String, Any?>) {
    // The caller's callback is used only for guard failures; the server answer goes to necallback.
    val service = roomService(callback) ?: return
    service.seatAction(appKey, roomInfo!!.roomUuid, mapOf(*body)).send(necallback)
  }

  override fun submitSeatRequest(seatIndex: Int, exclusive: Boolean, ext: String?, callback: NEVoiceRoomCallback<Unit>?) =
    seatAction(
      callback, SubmitSeatRequestCallback(callback),
      "action" to "submitRequest", "seatIndex" to seatIndex, "exclusive" to exclusive, "ext" to ext
    )

  override fun cancelSeatRequest(callback: NEVoiceRoomCallback<Unit>?) =
    seatAction(callback, callback.asNECallback(), "action" to "cancelRequest")

  override fun approveSeatRequest(account: String, callback: NEVoiceRoomCallback<Unit>?) =
    seatAction(callback, callback.asNECallback(), "action" to "approveRequest", "user" to account)

  override fun rejectSeatRequest(account: String, callback: NEVoiceRoomCallback<Unit>?) =
    seatAction(callback, callback.asNECallback(), "action" to "rejectRequest", "user" to account)

  override fun sendSeatInvitation(seatIndex: Int, account: String, callback: NEVoiceRoomCallback<Unit>?) =
    seatAction(callback, callback.asNECallback(), "action" to "invite", "seatIndex" to seatIndex, "user" to account)

  override fun acceptSeatInvitation(callback: NEVoiceRoomCallback<Unit>) =
    seatAction(callback, AcceptSeatInvitationCallback(callback), "action" to "acceptInvite")

  override fun rejectSeatInvitation(callback: NEVoiceRoomCallback<Unit>) =
    seatAction(callback, RejectSeatInvitationCallback(callback), "action" to "rejectInvite")

  override fun cancelSeatInvitation(account: String, callback: NEVoiceRoomCallback<Unit>) =
    seatAction(callback, CancelSeatInvitationCallback(callback), "action" to "cancelInvite", "user" to account)

  override fun kickSeat(account: String, callback: NEVoiceRoomCallback<Unit>?) =
    seatAction(callback, callback.asNECallback(), "action" to "kick", "user" to account)

  override fun leaveSeat(callback: NEVoiceRoomCallback<Unit>?) =
    seatAction(callback, callback.asNECallback(), "action" to "leave")

  override fun muteMyAudio(callback: NEVoiceRoomCallback<Unit>?) = muteLocalAudio(true, callback)

  override fun unmuteMyAudio(callback: NEVoiceRoomCallback<Unit>?) = muteLocalAudio(false, callback)

  /** The engine reports the new state through onUserAudioMute, which updates the local member. */
  private fun muteLocalAudio(mute: Boolean, callback: NEVoiceRoomCallback<Unit>?) {
    // Used only as a guard; the mute goes to the engine and no server request is made.
    roomService(callback) ?: return
    val rc = engine.muteLocalAudioStream(mute)
    // Reports only whether the engine accepted the call.
    if (rc == NERtcEx.OK) callback?.onSuccess(Unit) else callback?.onFailure(rc, "mute local audio failed")
  }

  override fun banMemberChat(userUuid: String, duration: Long, notifyExt: String?, callback: NEVoiceRoomCallback<Unit>?) {
    val service = roomService(callback) ?: return
    // Ban and unban share one endpoint, told apart by the ban flag; only a ban sends a duration.
    service.chatBan(appKey, roomInfo!!.roomUuid, userUuid, mapOf("ban" to true, "duration" to duration, "notifyExt" to notifyExt))
      .send(BanMemberChatCallback(callback))
  }

  override fun unbanMemberChat(userUuid: String, notifyExt: String?, callback: NEVoiceRoomCallback<Unit>?) {
    val service = roomService(callback) ?: return
    service.chatBan(appKey, roomInfo!!.roomUuid, userUuid, mapOf("ban" to false, "notifyExt" to notifyExt))
      .send(BanMemberChatCallback(callback))
  }

  override fun getChatBannedMembers(callback: NEVoiceRoomCallback<List<NEVoiceRoomMember>>) = getBannedMembers("chat", callback)

  override fun getAudioBannedMembers(callback: NEVoiceRoomCallback<List<NEVoiceRoomMember>>) = getBannedMembers("audio", callback)

  private fun getBannedMembers(type: String, callback: NEVoiceRoomCallback<List<NEVoiceRoomMember>>) {
    val service = roomService(callback) ?: return
    // type picks the list on the server: chat or audio.
    service.getBannedMembers(appKey, roomInfo!!.roomUuid, type).send(object : NECallback2<List<VoiceRoomMember>>() {
      override fun onSuccess(data: List<VoiceRoomMember>?) {
        // A null list in a success answer becomes an empty list.
        callback.onSuccess(data ?: emptyList())
      }

      override fun onError(code: Int, message: String?) {
        callback.onFailure(code, message)
      }
    })
  }

  override fun subscribeAllRemoteAudioStreamsparams(subscribe: Boolean): Int = engine.subscribeAllRemoteAudioStreams(subscribe)

  override fun enableAudioVolumeIndication(enable: Boolean, interval: Int): Int = engine.enableAudioVolumeIndication(enable, interval)

  override fun playEffect(effectId: Int, option: NEVoiceRoomCreateAudioEffectOption): Int =
    engine.playEffect(
      effectId,
      NERtcCreateAudioEffectOption().apply {
        path = option.path
        loopCount = option.loopCount
        sendEnabled = option.sendEnabled
        sendVolume = option.sendVolume
        playbackEnabled = option.playbackEnabled
        playbackVolume = option.playbackVolume
      }
    )

  override fun stopEffect(effectId: Int): Int = engine.stopEffect(effectId)

  override fun sendTextMessage(content: String, callback: NEVoiceRoomCallback<Unit>?) {
    val service = roomService(callback) ?: return
    service.sendTextMessage(appKey, roomInfo!!.roomUuid, mapOf("type" to "text", "content" to content))
      .send(callback.asNECallback())
  }

  override fun sendImageMessage(messageUuid: String, imagePath: String, userUuids: List<String>?, callback: NEVoiceRoomCallback<Unit>?) {
    val service = roomService(callback) ?: return
    val file = File(imagePath)
    // Checked before any request, so a missing path or a directory fails locally with -1.
    if (!file.isFile) {
      callback?.onFailure(ERROR_CODE_FAILED, "no image at $imagePath")
      return
    }
    // messageUuid and recipients go as plain-text parts; recipients become a JSON array, so null
    // sends [] and two ids send ["a","b"].
    val text = "text/plain".toMediaType()
    service.sendImageMessage(
      appKey, roomInfo!!.roomUuid, messageUuid.toRequestBody(text), gson.toJson(userUuids ?: emptyList<String>()).toRequestBody(text),
      MultipartBody.Part.createFormData("image", file.name, file.asRequestBody("image/*".toMediaType()))
    ).send(callback.asNECallback())
  }

  /**
   * Returns Unit so login can write return notInitialized(callback).
   */
  private fun notInitialized(callback: NEVoiceRoomCallback<*>?) {
    callback?.onFailure(ERROR_CODE_FAILED, "NEVoiceRoomKit is not initialized")
  }

  private fun loggedInService(callback: NEVoiceRoomCallback<*>?): VoiceRoomService? {
    // Initialize is checked before login, so an uninitialized kit reports that first.
    val service = service ?: return null.also { notInitialized(callback) }
    if (account == null) return null.also { callback?.onFailure(ERROR_CODE_FAILED, "not logged in") }
    return service
  }

  private fun roomService(callback: NEVoiceRoomCallback<*>?): VoiceRoomService? {
    val service = loggedInService(callback) ?: return null
    // Adds the room check to loggedInService; each refusal answers -1 and returns null.
    if (roomInfo == null) return null.also { callback?.onFailure(ERROR_CODE_FAILED, "not in a room") }
    return service
  }

  private fun <T> NEVoiceRoomCallback<T>?.asNECallback(): NECallback2<T> {
    val callback = this
    return object : NECallback2<T>() {
      override fun onSuccess(data: T?) {
        callback?.onSuccess(data)
      }

      override fun onError(code: Int, message: String?) {
        callback?.onFailure(code, message)
      }
    }
  }

  private fun <T> NetRequestCallback<T>.asNECallback(): NECallback<T> {
    val callback = this
    return object : NECallback<T> {
      override fun onResult(code: Int, message: String?, data: T?) {
        // Code 0 is the only success, and data may be null even then.
        if (code == 0) callback.success(data) else callback.error(code, message)
      }
    }
  }

  /** Answers with the server's code and message; an HTTP error without that envelope answers with the HTTP status. */
  private fun <T> Call<NEResult<T>>.send(callback: NECallback<T>) {
    enqueue(object : Callback<NEResult<T>> {
      override fun onResponse(call: Call<NEResult<T>>, response: Response<NEResult<T>>) {
        // Retrofit leaves body null on an HTTP error, so the error body is parsed as the same
        // envelope; a parse failure counts as no envelope.
        val result = response.body()
          ?: runCatching { gson.fromJson(response.errorBody()?.string(), NEResult::class.java) }.getOrNull()
        if (result == null) {
          // With no envelope, the HTTP status and reason phrase become the code and message, e.g.
          // 502.
          callback.onResult(response.code(), response.message(), null)
        } else {
          // A body with a nonzero code still lands here, so the envelope's code, not the HTTP
          // status, decides the outcome.
          @Suppress("UNCHECKED_CAST")
          callback.onResult(result.code, result.msg, result.data as T?)
        }
      }

      override fun onFailure(call: Call<NEResult<T>>, t: Throwable) {
        // Network or conversion failures have no server code, so they report -1 with the
        // throwable's message.
        callback.onResult(ERROR_CODE_FAILED, t.message, null)
      }
    })
  }
}
