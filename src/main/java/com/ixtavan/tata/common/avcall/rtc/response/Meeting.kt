/*
 * Gson-mapped meeting summary: room id, call type, status and isCall as integers, plus the
 * fromDevice and name strings, which default to empty.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class Meeting(
    @SerializedName("callType")
    val callType: Int = 0,
    @SerializedName("fromDevice")
    val fromDevice: String = "",
    @SerializedName("isCall")
    val isCall: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("roomId")
    val roomId: Int = 0,
    @SerializedName("status")
    val status: Int = 0
)
