/*
 * One group of chatting messages that share a single time-range label, mapped from JSON.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

data class SessionMessageResult(
    @SerializedName("timeRange")
    val timeRange: String,
    @SerializedName("chattingMessageList")
    val chattingMessageList: List<ChattingMessage>,
)
