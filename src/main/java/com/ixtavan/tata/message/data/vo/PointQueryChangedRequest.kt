/*
 * Gson request body asking for a team's changes after updateTime.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class PointQueryChangedRequest(
    @JvmField
    @SerializedName("teamImId")
    val teamImId: String,
    @JvmField
    @SerializedName("updateTime")
    val updateTime: Long
)
