package com.ixtavan.tata.common.event.rtc

/**
 * 通知会议忙线
 */
class RtcBusyCallingEvent(
    val senderId: String,
    val callType: Int,
    val roomId: Int,
    val receiverIds: List<String>,
    val sessionType: Int,
    val content: String,
) {

}
