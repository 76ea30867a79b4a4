/*
 * Integer role codes, matching the meetingHostType values noted in RtcSetMeetingHostRequest.
 */
package com.ixtavan.tata.common.avcall.rtc.request

enum class MeetingHostType(val value:Int) {
    ADMIN(1), //管理员
    HOST(2) //主持人

    ;
}
