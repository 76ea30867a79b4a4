package com.netease.yunxin.kit.voiceroomkit.api

import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomMember

/**
 * Room events; the host forwards each call to JS by the method's name and its parameters' names.
 */
interface NEVoiceRoomListener {
  fun onMemberLeaveRoom(members: List<NEVoiceRoomMember>)

  fun onMemberAudioMuteChanged(member: NEVoiceRoomMember, mute: Boolean, operateBy: NEVoiceRoomMember?)

  fun onRoomEnded(reason: NEVoiceRoomEndReason)

  fun onConnected(networkType: String)

  fun onDisconnected()
}
