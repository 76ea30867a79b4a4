package com.netease.yunxin.kit.voiceroomkit.impl.model

/**
 * A voice room as the room server sends it.
 */
data class VoiceRoomInfo(val anchor: VoiceRoomAnchor, val liveModel: VoiceRoomLiveModel)

data class VoiceRoomAnchor(val userUuid: String, val userName: String?, val icon: String?)

data class VoiceRoomLiveModel(
  val roomUuid: String,
  val liveRecordId: Long,
  val liveTopic: String?,
  val cover: String?,
  val seatCount: Int
)

/**
 * The room server's answer to a join: where to meet in RTC and who is already in the room.
 */
data class VoiceRoomJoinResult(
  val channelName: String,
  val rtcUid: Long,
  val rtcToken: String?,
  val room: VoiceRoomInfo,
  val members: List<VoiceRoomMember>?
)
