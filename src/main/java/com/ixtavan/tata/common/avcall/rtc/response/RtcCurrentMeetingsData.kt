/*
 * Gson-mapped payload wrapping the currentMeetings list, which stays empty when that key is
 * absent.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class RtcCurrentMeetingsData(
    @SerializedName("currentMeetings")
    val currentMeetings: List<CurrentMeeting> = emptyList()
)
