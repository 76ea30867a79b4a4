/*
 * Wraps a flower ranking reply: the ranked FlowerRankItem list plus one separate MyRankInfo entry.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave an empty list and a default MyRankInfo, not null.
 */
data class GetFlowerRankResponse(
    @SerializedName("flowerRankList")
    val flowerRankList: List<FlowerRankItem> = emptyList(),
    @SerializedName("myRankInfo")
    val myRankInfo: MyRankInfo = MyRankInfo()
) : HttpResponse<GetFlowerRankResponse>()
