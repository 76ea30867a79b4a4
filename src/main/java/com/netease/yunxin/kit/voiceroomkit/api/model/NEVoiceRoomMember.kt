/*
 * Read-only member view; the kit's implementation adds an RTC uid for engine events.
 */
package com.netease.yunxin.kit.voiceroomkit.api.model

interface NEVoiceRoomMember {
  val account: String
  val name: String
  val role: String
  val isAudioOn: Boolean
  val isAudioBanned: Boolean
  val avatar: String?
  val initialProperties: Map<String, String>
}
