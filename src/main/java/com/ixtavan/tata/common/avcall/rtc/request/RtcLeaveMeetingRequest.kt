/*
 * Gson body holding a room, a member imCode and a kickPerson flag; the flag is an Int, 1 or 0, not
 * a Boolean, and defaults to 0.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcLeaveMeetingRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId:Int = 0,
    @JvmField
    @SerializedName("imCode")
    val imCode : String = "",
    @JvmField
    @SerializedName("kickPerson")
    val kickPerson:Int = 0, //是否踢人 1 是，0 否
)
