package com.netease.yunxin.kit.voiceroomkit.api.model

/**
 * 座位信息
 *
 * @property creator 房间创建者
 * @property managers 房间管理员
 * @property seatItems 麦位列表
 */
data class NEVoiceRoomSeatInfo(
  val creator: String,
  val managers: List<String>,
  val seatItems: List<NEVoiceRoomSeatItem>
)
