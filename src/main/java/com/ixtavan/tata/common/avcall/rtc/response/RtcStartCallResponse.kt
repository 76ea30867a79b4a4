/*
 * Ties the shared HttpResponse envelope to RtcStartCall as its data type.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.ixtavan.tata.common.http.HttpResponse

class RtcStartCallResponse : HttpResponse<RtcStartCall>()
