package com.ixtavan.tata.common.event.rtc

/**
 * 退出会议 - 预处理
 */
class RtcPreExitRoomEvent {

}
