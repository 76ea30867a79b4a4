package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 历史媒体返回结果
 */
data class CollectionMediaResult(
    @SerializedName("timeRange")
    val timeRange: String,
    @SerializedName("collectImageResultDtoList")
    val collectImageResultDtoList: List<ChattingMedia>
)
