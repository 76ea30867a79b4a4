/*
 * Gson body from one sender to a list of receivers, where receiveId defaults to a new empty list
 * that Gson writes as an empty JSON array.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcStartCallRequest(
    @JvmField
    @SerializedName("senderId")
    val senderId: String = "",
    @JvmField
    @SerializedName("roomId")
    val roomId: Int = 0,
    @JvmField
    @SerializedName("receiveId")
    val receiveId: List<String> = ArrayList()
)
