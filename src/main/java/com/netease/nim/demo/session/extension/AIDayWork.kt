/*
 * Holds a day-work AI payload: a list of cards and a message content, both empty by default.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class AIDayWork(
    @SerializedName("cardList")
    val cardList: List<DayWorkCard> = emptyList(),
    @SerializedName("content")
    val content: AIMessageContent = AIMessageContent(),
)
