/*
 * Gson-mapped page of red packet covers; missing keys keep empty defaults.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketCoverData(
    @SerializedName("details")
    val details: List<RedPacketCover> = listOf(),
    @SerializedName("count")
    val count: Int = 0
)
