/*
 * Turns an audio ban change event into a callback that tells a listener which member was affected,
 * whether audio is now banned, the ban duration and notify data, and who made the change.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.AudioBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class AudioBanStateChangeAction(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // A null newValue counts as not banned. A null audioMute gives duration 0 and null notify
    // data, and an unknown operator uid gives null.
    listener.onMemberAudioBanStateChanged(
      evt.source as NERoomMember,
      (evt as AudioBanStateChange).newValue == true,
      (evt.source.audioMute?.duration ?: 0L),
      (evt.source.audioMute?.notifyExt),
      roomContext.roomData.uid2members[evt.operator] as NERoomMember?
    )
  }
}
