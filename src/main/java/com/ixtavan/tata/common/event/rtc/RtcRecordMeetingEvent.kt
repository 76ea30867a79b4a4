package com.ixtavan.tata.common.event.rtc

/**
 * 录制会议 tip
 */
class RtcRecordMeetingEvent(val roomId: Int, val type: Int) {

}
