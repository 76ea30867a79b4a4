package com.ixtavan.tata.common.event.rtc

/**
 * 更新用户信息
 */
class RtcUpdateUserEvent(val roomId: Int) {

}
