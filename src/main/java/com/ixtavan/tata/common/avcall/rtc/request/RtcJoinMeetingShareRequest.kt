/*
 * Has the same roomId and fromDevice fields as RtcJoinMeetingRequest plus shareImCode, but is
 * declared on its own rather than as a subclass, so the two types are not interchangeable.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcJoinMeetingShareRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId: Int = 0,
    @JvmField
    @SerializedName("fromDevice")
    val fromDevice: String = "m",
    @JvmField
    @SerializedName("shareImCode")
    val shareImCode: String = "",
)
