package com.netease.yunxin.kit.voiceroomkit.api.model

/**
 * Built by Gson from the JS "option" of playEffect.
 */
data class NEVoiceRoomCreateAudioEffectOption(
  val path: String? = null,
  val loopCount: Int = 1,
  val sendEnabled: Boolean = true,
  val sendVolume: Int = 100,
  val playbackEnabled: Boolean = true,
  val playbackVolume: Int = 100
)
