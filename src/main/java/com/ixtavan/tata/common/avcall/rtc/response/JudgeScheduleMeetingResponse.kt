/*
 * Gson-mapped response that extends HttpResponse with itself as the type argument, so its payload
 * type is this same class.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class JudgeScheduleMeetingResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("meetingType")
    val meetingType: Int = 0,
    @SerializedName("remindContent")
    val remindContent: String = "",
): HttpResponse<JudgeScheduleMeetingResponse>()
