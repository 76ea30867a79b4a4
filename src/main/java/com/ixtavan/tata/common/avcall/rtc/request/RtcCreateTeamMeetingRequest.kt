/*
 * Adds teamImId to the create-meeting body; Gson also writes superclass fields, so the JSON
 * carries all four keys.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcCreateTeamMeetingRequest (
    name:String,
    callType:Int,
    toSessionType:Int,
    @JvmField
    @SerializedName("teamImId")
    var teamImId:String = ""
): RtcCreateMeetingRequest(name, callType, toSessionType)
