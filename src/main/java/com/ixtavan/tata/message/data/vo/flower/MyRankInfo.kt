/*
 * Describes one ranking entry like FlowerRankItem but without companyId, companyType or imCode;
 * GetFlowerRankResponse holds it as myRankInfo.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.google.gson.annotations.SerializedName

/**
 * Unlike FlowerRankItem, rank here defaults to an empty string.
 */
data class MyRankInfo(
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("iconUrl")
    val iconUrl: String = "",
    @SerializedName("rank")
    val rank: String = "",
    @SerializedName("flowerCount")
    val flowerCount: String = ""
)
