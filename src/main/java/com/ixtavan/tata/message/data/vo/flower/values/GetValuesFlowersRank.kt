/*
 * Models a ranking payload: the RankItem list, a separate myRank entry, and the subject by name
 * and id.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

/**
 * earliestTime is a Long that stays 0L unless a value is supplied.
 */
data class GetValuesFlowersRank(
    @SerializedName("rankList")
    val rankList: List<RankItem> = emptyList(),
    @SerializedName("myRank")
    val myRank: RankItem = RankItem(),
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("subjectId")
    val subjectId: Int = 0,
    @SerializedName("earliestTime")
    val earliestTime: Long = 0L
)
