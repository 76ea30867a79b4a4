/*
 * Gson model reading the status, onlyTwoUser and personStatus integer codes from same-named keys;
 * a missing key stays 0.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

class RtcMeetingStatus(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("onlyTwoUser") val onlyTwoUser: Int = 0,
    @SerializedName("personStatus") val personStatus: Int = 0
)
