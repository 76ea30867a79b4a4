/*
 * Gson request body naming a room by Int id and a member by imCode; @JvmField exposes both as
 * plain Java fields.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcCancelMeetingHostRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId:Int = 0,
    @JvmField
    @SerializedName("imCode")
    val imCode:String = "",
)
