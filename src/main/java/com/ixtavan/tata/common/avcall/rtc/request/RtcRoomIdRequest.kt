/*
 * Open minimal body carrying only roomId, so subclasses can add fields of their own.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

open class RtcRoomIdRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId:Int = 0,
)
