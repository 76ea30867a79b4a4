/*
 * Pairs a time range string with the chat media list that Gson reads under it.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

data class SessionMediaResult(
    @SerializedName("timeRange")
    val timeRange: String,
    @SerializedName("chattingImageList")
    val chattingImageList: List<ChattingMedia>
)
