package com.ixtavan.tata.common.event.rtc

/**
 * 接电话超时
 */
class RtcInviteeTimeOutEvent(val roomId: Int) {

}
