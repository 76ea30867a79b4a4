/*
 * Open base body for creating a meeting, whose mutable name, callType and toSessionType are
 * serialized by Gson for this class and for any subclass.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

/**
 * name has no default, so every caller must supply it, while the two Int codes default to 1.
 */
open class RtcCreateMeetingRequest(
    @JvmField
    @SerializedName("name")
    var name:String,
    @JvmField
    @SerializedName("callType")
    var callType:Int = 1, //1 音频， 2 视频
    @JvmField
    @SerializedName("toSessionType")
    var toSessionType:Int = 1, //1 群iMid， 2 参与者id
){
}
