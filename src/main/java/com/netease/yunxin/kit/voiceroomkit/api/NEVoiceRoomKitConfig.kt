package com.netease.yunxin.kit.voiceroomkit.api

/**
 * Built by Gson from the JS parameters of roomInitialize; extras["baseUrl"] is the room server.
 */
data class NEVoiceRoomKitConfig(
  val appKey: String = "",
  val extras: Map<String, Any?> = HashMap()
)
