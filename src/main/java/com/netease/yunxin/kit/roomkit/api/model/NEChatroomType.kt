package com.netease.yunxin.kit.roomkit.api.model

/**
 * Which chat room of a room: the room's own, or its waiting room's.
 */
enum class NEChatroomType {
  COMMON,
  WAITING_ROOM
}
