/*
 * Gson body giving a member a role in a room, with meetingHostType using MeetingHostType codes: 1
 * for ADMIN and 2 for HOST. The default of 0 matches neither role.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcSetMeetingHostRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId:Int = 0,
    @JvmField
    @SerializedName("imCode")
    val imCode:String = "",
    @JvmField
    @SerializedName("meetingHostType")
    val meetingHostType:Int = 0 // 1 会议管理员 2 主持人 ,


)
