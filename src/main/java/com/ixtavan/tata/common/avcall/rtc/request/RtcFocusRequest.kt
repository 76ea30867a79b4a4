/*
 * Gson body holding a room id and imCode, with imCode defaulting to "m" when it is not passed.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcFocusRequest(
    @JvmField
    @SerializedName("roomId")
    val roomId: Int = 0,
    @JvmField
    @SerializedName("imCode")
    val imCode: String = "m"

)
