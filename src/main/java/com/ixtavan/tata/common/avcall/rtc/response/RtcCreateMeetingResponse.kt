/*
 * HttpResponse whose generic payload type is RtcCreateMeeting, which carries the room id.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.ixtavan.tata.common.http.HttpResponse

class RtcCreateMeetingResponse: HttpResponse<RtcCreateMeeting>()
