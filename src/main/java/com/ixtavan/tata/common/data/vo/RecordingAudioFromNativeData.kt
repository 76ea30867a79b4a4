/*
 * Gson model of recording settings made of a status code, alert text and a maximum duration.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * maxDuration falls back to 30 when it is not supplied.
 */
data class RecordingAudioFromNativeData(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("alertText")
    val alertText: String = "",
    @SerializedName("maxDuration")
    val maxDuration: Int = 30//默认30
)
