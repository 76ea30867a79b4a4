package com.netease.yunxin.kit.voiceroomkit.api.model

/**
 * A voice room as JS reads it.
 */
data class NEVoiceRoomInfo(
  val roomUuid: String,
  val liveRecordId: Long,
  val roomName: String,
  val creator: String,
  val cover: String?,
  val seatCount: Int
)
