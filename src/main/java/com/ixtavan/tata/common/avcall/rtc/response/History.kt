/*
 * Gson-mapped record of one call: its room id, call type, imCode and name strings, integer status
 * flags and three Long timestamps.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class History(
    @SerializedName("callType")
    val callType: Int = 0,
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("inComeCallTime")
    val inComeCallTime: Long = 0,
    @SerializedName("isCall")
    val isCall: Int = 0,
    @SerializedName("joinMeetingTime")
    val joinMeetingTime: Long = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("onStatus")
    val onStatus: Int = 0,
    @SerializedName("onlyTwoUser")
    val onlyTwoUser: Int = 0,
    @SerializedName("quitMeetingTime")
    val quitMeetingTime: Long = 0,
    @SerializedName("roomId")
    val roomId: Int = 0
)
