/*
 * Turns a video ban change event into a callback that tells a listener which member was affected,
 * whether video is now banned, the ban duration and notify data, and who made the change.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.VideoBanStateChange

internal class VideoBanStateChangeAction(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // A null newValue counts as not banned. A null videoMute gives duration 0 and null notify
    // data, and an unknown operator uid gives null.
    listener.onMemberVideoBanStateChanged(
      evt.source as NERoomMember,
      (evt as VideoBanStateChange).newValue == true,
      (evt.source.videoMute?.duration ?: 0L),
      (evt.source.videoMute?.notifyExt),
      roomContext.roomData.uid2members[evt.operator] as NERoomMember?
    )
  }
}
