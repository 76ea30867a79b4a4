/*
 * Data class that holds roomId as a String, unlike the Int roomId of the other requests here.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

data class RtcEndMeetingRecordRequest(
    @SerializedName("roomId")
    val roomId: String = ""
)
