/*
 * Gson model of a count and an update time, both defaulting to zero.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class ApproveInfo (
        @SerializedName("num")
        val num: Long =0,
        @SerializedName("updateTime")
        val updateTime: Long =0L
)
