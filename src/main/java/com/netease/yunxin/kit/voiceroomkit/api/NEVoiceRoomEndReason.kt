package com.netease.yunxin.kit.voiceroomkit.api

/**
 * Why the local user is out of the room.
 */
enum class NEVoiceRoomEndReason {
  UNKNOWN,
  LEAVE_BY_SELF,
  CLOSE_BY_MEMBER,
  KICK_OUT;

  companion object {
    /** An unknown name gives UNKNOWN. */
    fun fromValue(value: String?): NEVoiceRoomEndReason = values().firstOrNull { it.name == value } ?: UNKNOWN
  }
}
