/*
 * Partial-update body in which every attribute is a nullable Int and flags such as lockMeeting
 * take 1 or 0. Gson's default settings drop null fields, so a request can change a single
 * attribute and leave the others out of the JSON.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcSetMeetingAttributeRequest(
    @SerializedName("roomId")
    val roomId:Int = 0,
    @SerializedName("lockMeeting")
    val lockMeeting:Int? = null, //是否锁会议 1 是，0 否
    @SerializedName("notAllowMicrophonePermission")
    val notAllowMicrophonePermission:Int? = null, //是否禁麦 1 是，0 否
    @SerializedName("onlyHostScreen")
    val onlyHostScreen:Int? = null, // 是否仅主屏
    @SerializedName("onlyHostSpeak")
    val onlyHostSpeak:Int? = null, // 是否仅主讲
    @SerializedName("meetingMute")
    val meetingMute:Int? = null, //是否全体禁麦 1 是，0 否
)
