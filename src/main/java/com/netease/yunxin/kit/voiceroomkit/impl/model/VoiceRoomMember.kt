/*
 * Holds room members as the room server returns them, typed as the kit's public member interface,
 * and a per-user volume reading.
 */
package com.netease.yunxin.kit.voiceroomkit.impl.model

import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomMember

/**
 * Only isAudioOn can change after construction.
 */
data class VoiceRoomMember(
  override val account: String,
  override val name: String,
  override val role: String,
  override var isAudioOn: Boolean = false,
  override val isAudioBanned: Boolean = false,
  override val avatar: String? = null,
  override val initialProperties: Map<String, String> = emptyMap(),
  val rtcUid: Long = 0
) : NEVoiceRoomMember

data class VoiceRoomMemberVolumeInfo(val userUuid: String, val volume: Int)
