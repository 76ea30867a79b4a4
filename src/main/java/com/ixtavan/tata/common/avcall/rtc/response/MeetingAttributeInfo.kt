/*
 * Gson-mapped meeting settings, each held as an integer flag.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class MeetingAttributeInfo(
    @SerializedName("lockMeeting")
    val lockMeeting: Int = 0,
    @SerializedName("notAllowMicrophonePermission")
    val notAllowMicrophonePermission: Int = 0,
    @SerializedName("onlyHostScreen")
    val onlyHostScreen: Int = 0,
    @SerializedName("onlyHostSpeak")
    val onlyHostSpeak: Int = 0,
    @SerializedName("meetingMute")
    val meetingMute: Int = 2
)
