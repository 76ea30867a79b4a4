package com.netease.yunxin.kit.voiceroomkit.api

/**
 * What JS sends to joinRoom; Gson fills it.
 */
data class NEJoinVoiceRoomParams(
  val roomUuid: String = "",
  val nick: String = "",
  val avatar: String? = null,
  val role: NEVoiceRoomRole = NEVoiceRoomRole.AUDIENCE,
  val liveRecordId: Long = 0
)

class NEJoinVoiceRoomOptions
