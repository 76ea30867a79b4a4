/*
 * Data class, so equals, hashCode and copy cover all three fields, with screenShare as an Int
 * rather than a Boolean.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

data class RtcStartScreenShareRecordRequest(
    @SerializedName("roomId")
    val roomId: Int = 0,
    @SerializedName("maxResolutionUserId")
    val maxResolutionUserId: String = "",
    @SerializedName("screenShare")
    val screenShare: Int = 0
)
