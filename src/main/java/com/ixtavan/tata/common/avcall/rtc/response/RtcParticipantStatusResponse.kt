/*
 * Specializes HttpResponse so that its payload decodes as an RtcRoomDetail.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.ixtavan.tata.common.http.HttpResponse

class RtcParticipantStatusResponse : HttpResponse<RtcRoomDetail>()
