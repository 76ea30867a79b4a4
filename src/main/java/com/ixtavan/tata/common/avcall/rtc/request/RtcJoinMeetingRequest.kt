/*
 * Open Gson body holding a room id and fromDevice, which defaults to "m", so subclasses can add
 * fields.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

open class RtcJoinMeetingRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId: Int = 0,
    @JvmField
    @SerializedName("fromDevice")
    val fromDevice: String = "m"

) {
}
