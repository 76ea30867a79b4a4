/*
 * Gson model for one participant, listed inside RtcRoomDetail; missing keys give empty strings and
 * a status of 0.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class RtcParticipantStatus(
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("commonName") val commonName: String = ""
)
