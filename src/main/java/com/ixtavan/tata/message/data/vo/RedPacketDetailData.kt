/*
 * Pairs the per-draw RedPacketDetail list with its CountDetails summary.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Missing keys leave an empty list and a default CountDetails rather than null.
 */
data class RedPacketDetailData(
    @SerializedName("listDetails")
    val listDetails: List<RedPacketDetail> = emptyList(),
    @SerializedName("countDetails")
    val countDetails: CountDetails = CountDetails()
)
