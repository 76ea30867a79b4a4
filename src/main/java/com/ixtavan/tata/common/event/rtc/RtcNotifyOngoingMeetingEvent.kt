package com.ixtavan.tata.common.event.rtc

/**
 * 刷新进行中会议的状态
 */
class RtcNotifyOngoingMeetingEvent {

}
