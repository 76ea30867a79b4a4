package com.ixtavan.tata.common.avcall.rtc.response

import com.ixtavan.tata.common.http.HttpResponse

/** 判断房间状态返回 **/
class RtcJudgeMeetingResponse : HttpResponse<RtcMeetingStatus>()
