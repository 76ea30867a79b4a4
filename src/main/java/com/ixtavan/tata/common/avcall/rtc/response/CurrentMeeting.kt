/*
 * Gson-mapped entry that holds one room id, deserialized as elements of RtcCurrentMeetingsData's
 * list.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class CurrentMeeting(
    @SerializedName("roomId")
    val roomId: Int = 0
)
