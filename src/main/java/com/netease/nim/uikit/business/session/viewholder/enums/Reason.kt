package com.netease.nim.uikit.business.session.viewholder.enums

/**
 * The numeric code is held in type, not the ordinal, so reordering entries keeps each code.
 */
enum class Reason(val type: Int) {

    CallEndTypeSponsorCancel(1), // 正常结束由请求者触发结束
    CallEndTypeResponderTimeout(2), // 被呼叫端超时
    CallEndTypeResponderRefuse(3), // 被呼叫端拒绝
    CallEndTypeResponderBusy(4), // 被呼叫端占线
    CallEndTypeActiveHanup(5), // 通话对接正常挂断
    CallEndTypeDisconnect(6), // 通话中断开
    CallEndTypeSponsorTimeout(7), // 请求者超时
    CallEndTypeSelfRemoved(8), // 自己被踢出房间
    CallEndTypePassiveHanup(9); // 对端挂断
}
