/*
 * Records a change in a room member's SIP invite state as old and new pairs of an inviting flag
 * and a sub-state, plus the operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

class MemberSIPInviteStateChange(
    override val source: RoomMemberImpl,
    override val oldValue: Pair<Boolean, NERoomMemberInviteState>,
    override val newValue: Pair<Boolean, NERoomMemberInviteState>,
    val operator: String?
) : MemberPropertyChangeEvent(null) {
    override fun toString(): String {
        // Prints old -> new for the flag and for the enum name of each sub-state; a missing
        // operator prints as null.
        return "${this::class.java.simpleName}(${source.userUuid}, ${source.name}, " +
            "isInSIPInviting:${oldValue.first} -> ${newValue.first}, " +
            "subState:${oldValue.second.name} -> ${newValue.second.name}, " +
            "operateBy: $operator"+
            ")"
    }
}
