package com.netease.yunxin.kit.voiceroomkit.api

/**
 * What JS sends to createRoom; Gson fills it.
 */
data class NECreateVoiceRoomParams(
  val title: String = "",
  val nick: String = "",
  val seatCount: Int = 9,
  val configId: Int = 0,
  val cover: String? = null,
  val ext: String? = null
)

class NECreateVoiceRoomOptions
