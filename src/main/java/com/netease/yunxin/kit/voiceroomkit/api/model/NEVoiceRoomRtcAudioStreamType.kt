/*
 * Chooses between the main and sub RTC audio streams, matched by constant name.
 */
package com.netease.yunxin.kit.voiceroomkit.api.model

enum class NEVoiceRoomRtcAudioStreamType {
  MAIN,
  SUB;

  companion object {
    /** An unknown name gives MAIN. */
    fun fromValue(value: String?): NEVoiceRoomRtcAudioStreamType = values().firstOrNull { it.name == value } ?: MAIN
  }
}
