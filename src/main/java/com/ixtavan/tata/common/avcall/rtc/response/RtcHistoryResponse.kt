package com.ixtavan.tata.common.avcall.rtc.response

import com.ixtavan.tata.common.http.HttpResponse

/** 音视频历史返回 **/
class RtcHistoryResponse : HttpResponse<RtcHistory>()
