package com.ixtavan.tata.common.event.rtc

/**
 * 退出会议关闭Activity
 */
class RtcFinishActivityEvent {
}
