/*
 * Gson request body pairing an Int room id with a nullable share code, which Gson's default
 * settings leave out of the JSON when null.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class JudgeScheduleMeetingRequest(
    @SerializedName("roomId")
    val roomId : Int = 0,
    @SerializedName("shareImCode")
    val shareImCode : String? = null

)
