/*
 * Holds a received-flower detail reply: a weekly and an overall count, a list of ReceiveFlowerDto
 * entries and a list of flower URL strings.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON leave zero counts and empty lists here instead of null.
 */
data class GetReceiveFlowerDetailResponse(
    @SerializedName("receiveWeekCount")
    val receiveWeekCount: Int = 0,

    @SerializedName("receiveAllCount")
    val receiveAllCount: Int = 0,

    @SerializedName("receiveFlowerDtoList")
    val receiveFlowerDtoList: List<ReceiveFlowerDto> = emptyList(),

    @SerializedName("flowerUrlList")
    val flowerUrlList: List<String> = emptyList()
): HttpResponse<GetReceiveFlowerDetailResponse>()
