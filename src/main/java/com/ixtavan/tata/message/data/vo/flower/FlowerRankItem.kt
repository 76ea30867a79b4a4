/*
 * Holds one entry of a flower ranking as parsed by Gson, with flower count and rank carried as
 * strings rather than numbers.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives a no-argument constructor and keys absent from
 * the JSON keep these values; rank alone defaults to "0".
 */
data class FlowerRankItem(
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("flowerCount")
    val flowerCount: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("iconUrl")
    val iconUrl: String = "",
    @SerializedName("companyId")
    val companyId: Int = 0,
    @SerializedName("companyType")
    val companyType: Int = 0,
    @SerializedName("rank")
    val rank: String = "0",
    @SerializedName("imCode")
    val imCode: String = ""
)
