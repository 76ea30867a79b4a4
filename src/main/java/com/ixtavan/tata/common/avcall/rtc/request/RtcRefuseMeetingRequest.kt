/*
 * Gson body holding a room id and fromDevice, defaulting to "m" like the join requests.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcRefuseMeetingRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId:Int = 0,
    @JvmField
    @SerializedName("fromDevice")
    val fromDevice : String = "m",

)
