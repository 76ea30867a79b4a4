package com.ixtavan.tata.common.event.rtc

/**
 * 创建会议
 */
class RtcRoomCreateEvent() {

}
