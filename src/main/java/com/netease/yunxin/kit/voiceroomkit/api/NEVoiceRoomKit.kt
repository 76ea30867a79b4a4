/*
 * Declares the operations the voice room offers its host. Each answers through an
 * NEVoiceRoomCallback, except the engine calls, which return an Int code. The shared instance is
 * always a lazily created VoiceRoomKitImpl. Calls must come in order: initialize, then login, then
 * joinRoom before seat, moderation, audio and message calls. The implementation refuses a call
 * made out of order with code -1.
 */
package com.netease.yunxin.kit.voiceroomkit.api

import android.content.Context
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomCreateAudioEffectOption
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomMember
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomSeatInfo
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomSeatRequestItem
import com.netease.yunxin.kit.voiceroomkit.impl.VoiceRoomKitImpl

/**
 * The voice room: initialise, log in, create/join/leave/end rooms, seats, audio and chat moderation.
 */
interface NEVoiceRoomKit {
  companion object {
    /**
     * JvmName keeps this getter from clashing with getInstance() on the JVM.
     */
    @get:JvmName("instanceValue")
    val instance: NEVoiceRoomKit by lazy { VoiceRoomKitImpl() }

    /**
     * Gives Java a static getInstance() returning the same lazy object.
     */
    @JvmStatic
    fun getInstance(): NEVoiceRoomKit = instance
  }

  /**
   * Fails if appKey or the baseUrl extra is empty.
   */
  fun initialize(context: Context, config: NEVoiceRoomKitConfig, callback: NEVoiceRoomCallback<Unit>?)

  fun isInitialized(): Boolean

  /**
   * Credentials reach later requests only once the server accepts them.
   */
  fun login(account: String, token: String, callback: NEVoiceRoomCallback<Unit>?)

  /**
   * Clears credentials locally; no server request is made.
   */
  fun logout(callback: NEVoiceRoomCallback<Unit>?)

  fun isLoggedIn(): Boolean

  fun addVoiceRoomListener(listener: NEVoiceRoomListener)

  fun removeVoiceRoomListener(listener: NEVoiceRoomListener)

  /**
   * Creating does not enter the room; joinRoom is still needed.
   */
  fun createRoom(
    params: NECreateVoiceRoomParams,
    options: NECreateVoiceRoomOptions,
    callback: NEVoiceRoomCallback<NEVoiceRoomInfo>?
  )

  fun getRoomInfo(liveRecordId: Long, callback: NEVoiceRoomCallback<NEVoiceRoomInfo>)

  /**
   * Null outside a room; set as soon as the server accepts joinRoom, before audio connects.
   */
  fun getCurrentRoomInfo(): NEVoiceRoomInfo?

  fun joinRoom(params: NEJoinVoiceRoomParams, options: NEJoinVoiceRoomOptions, callback: NEVoiceRoomCallback<Unit>?)

  /**
   * Answers once the server has removed the member and the RTC channel is left; listeners then get
   * onRoomEnded.
   */
  fun leaveRoom(callback: NEVoiceRoomCallback<Unit>?)

  fun endRoom(callback: NEVoiceRoomCallback<Unit>?)

  fun getLocalMember(): NEVoiceRoomMember?

  fun getAllMemberList(): List<NEVoiceRoomMember>

  fun kickMemberOut(account: String, callback: NEVoiceRoomCallback<Unit>)

  fun getSeatInfo(callback: NEVoiceRoomCallback<NEVoiceRoomSeatInfo>)

  fun getSeatRequestList(callback: NEVoiceRoomCallback<List<NEVoiceRoomSeatRequestItem>>)

  /**
   * Local seat state is not kept, so read the outcome with getSeatInfo.
   */
  fun submitSeatRequest(seatIndex: Int, exclusive: Boolean, ext: String?, callback: NEVoiceRoomCallback<Unit>?)

  fun cancelSeatRequest(callback: NEVoiceRoomCallback<Unit>?)

  fun approveSeatRequest(account: String, callback: NEVoiceRoomCallback<Unit>?)

  fun rejectSeatRequest(account: String, callback: NEVoiceRoomCallback<Unit>?)

  fun sendSeatInvitation(seatIndex: Int, account: String, callback: NEVoiceRoomCallback<Unit>?)

  fun acceptSeatInvitation(callback: NEVoiceRoomCallback<Unit>)

  fun rejectSeatInvitation(callback: NEVoiceRoomCallback<Unit>)

  fun cancelSeatInvitation(account: String, callback: NEVoiceRoomCallback<Unit>)

  fun kickSeat(account: String, callback: NEVoiceRoomCallback<Unit>?)

  fun leaveSeat(callback: NEVoiceRoomCallback<Unit>?)

  fun muteMyAudio(callback: NEVoiceRoomCallback<Unit>?)

  fun unmuteMyAudio(callback: NEVoiceRoomCallback<Unit>?)

  fun banMemberChat(userUuid: String, duration: Long, notifyExt: String?, callback: NEVoiceRoomCallback<Unit>?)

  fun unbanMemberChat(userUuid: String, notifyExt: String?, callback: NEVoiceRoomCallback<Unit>?)

  fun getChatBannedMembers(callback: NEVoiceRoomCallback<List<NEVoiceRoomMember>>)

  fun getAudioBannedMembers(callback: NEVoiceRoomCallback<List<NEVoiceRoomMember>>)

  /**
   * Returns the engine's code directly, with no login or room check.
   */
  fun subscribeAllRemoteAudioStreamsparams(subscribe: Boolean): Int

  fun enableAudioVolumeIndication(enable: Boolean, interval: Int): Int

  fun playEffect(effectId: Int, option: NEVoiceRoomCreateAudioEffectOption): Int

  fun stopEffect(effectId: Int): Int

  fun sendTextMessage(content: String, callback: NEVoiceRoomCallback<Unit>?)

  fun sendImageMessage(messageUuid: String, imagePath: String, userUuids: List<String>?, callback: NEVoiceRoomCallback<Unit>?)
}
