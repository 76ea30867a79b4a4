/*
 * Gson body pairing a room id with a member imCode, with the same fields and defaults as
 * RtcCancelMeetingHostRequest.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcRemoveTimeoutMemberRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId:Int = 0,
    @JvmField
    @SerializedName("imCode")
    val imCode : String = "",
)
