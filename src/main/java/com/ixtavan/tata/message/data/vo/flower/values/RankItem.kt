/*
 * Describes one ranking row with the person's identity fields, icon URL, company id, flower count
 * and rank.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

/**
 * rank and displayNumber are Strings holding whatever text the JSON carries, while flowerCount is
 * the only numeric tally.
 */
data class RankItem(
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("domain")
    val domain: String = "",
    @SerializedName("iconUrl")
    val iconUrl: String = "",
    @SerializedName("companyId")
    val companyId: Int = 0,
    @SerializedName("flowerCount")
    val flowerCount: Int = 0,
    @SerializedName("rank")
    val rank: String = ""
)
