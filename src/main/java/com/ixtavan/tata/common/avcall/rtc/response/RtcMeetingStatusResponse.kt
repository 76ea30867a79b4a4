package com.ixtavan.tata.common.avcall.rtc.response

import com.ixtavan.tata.common.http.HttpResponse

/** 会议中状态返回 **/
class RtcMeetingStatusResponse : HttpResponse<RtcRoomStatus>()
