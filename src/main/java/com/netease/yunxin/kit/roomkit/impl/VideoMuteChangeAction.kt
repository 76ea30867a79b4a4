/*
 * Reports a member's video mute change to a listener. When the member is the local user, the local
 * state is also synced and reported before the listener is called.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.VideoStateChange

internal class VideoMuteChangeAction(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    if (evt.source.userUuid == roomContext.localUserUuid) {
      // The RTC controller is synced only when someone else changed the local user's video. A
      // change the local user made is not synced here.
      if ((evt as VideoStateChange).operator != roomContext.localUserUuid) {
        roomContext.rtcController.syncLocalVideoMuteState()
      }
      // This is reported for every local user change, whoever made it.
      roomContext.reportAVStateChanged("video", evt.isMute)
    }
    listener.onMemberVideoMuteChanged(
      evt.source as NERoomMember,
      (evt as VideoStateChange).isMute,
      roomContext.roomData.uid2members[evt.operator] as NERoomMember?
    )
  }
}
