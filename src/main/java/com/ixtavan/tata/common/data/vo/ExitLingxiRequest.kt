/*
 * Request body holding an onlineTime value as a Long, defaulting to 0 when omitted.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class ExitLingxiRequest(
    @SerializedName(value = "onlineTime")
    val onlineTime: Long = 0
)
