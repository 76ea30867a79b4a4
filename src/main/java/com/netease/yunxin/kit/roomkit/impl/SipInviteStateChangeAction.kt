/*
 * Wraps a member's SIP invite state change as a function that, when invoked with a listener,
 * reports the member and the operator who made the change.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberSIPInviteStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl

internal class SipInviteStateChangeAction(
  private val member: RoomMemberImpl,
  private val roomContext: RoomContextImpl,
  private val evt: MemberPropertyChangeEvent
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // The operator is looked up by uid in the room's member map, so an unknown uid gives null.
    // Also, evt must be a MemberSIPInviteStateChange, or the cast throws.
    listener.onMemberSIPInviteStateChanged(
      member,
      roomContext.roomData.uid2members[(evt as MemberSIPInviteStateChange).operator] as
        NERoomMember?
    )
  }
}
