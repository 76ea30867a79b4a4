/*
 * Wraps a whiteboard share change as a function that tells a listener which member changed,
 * whether they are now sharing and who made the change.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.WhiteboardShareStateChange

internal class WhiteboardShareStateChangeAction(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // An operator uid missing from the room's member map is passed as null.
    listener.onMemberWhiteboardStateChanged(
      evt.source as NERoomMember,
      (evt as WhiteboardShareStateChange).isSharing,
      roomContext.roomData.uid2members[evt.operator] as NERoomMember?
    )
  }
}
