package com.netease.yunxin.kit.voiceroomkit.api.model

/**
 * One seat; status 0 = free, 1 = being requested or invited, 2 = taken, -1 = closed.
 */
data class NEVoiceRoomSeatItem(
  val index: Int,
  val status: Int,
  val user: String?,
  val userName: String?,
  val icon: String?
)

data class NEVoiceRoomSeatRequestItem(
  val index: Int,
  val user: String,
  val userName: String?,
  val icon: String?
)
