/*
 * Models a full AI reply: a log id, a default action, cards, message content, extra content and
 * external links. Every field has an empty default, so a key missing from the JSON leaves that
 * default in place.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class AIResponse(
    @SerializedName("aiLogId")
    val aiLogId: String = "",
    @SerializedName("defaultAction")
    val defaultAction: DefaultAction = DefaultAction(),
    @SerializedName("cardList")
    val cardList: List<Card> = emptyList(),
    @SerializedName("content")
    val content: AIMessageContent = AIMessageContent(),
    @SerializedName("extContent")
    val extContent: ExtContent = ExtContent(),
    @SerializedName("externalLinks")
    val externalLinks: List<ExternalLink> = emptyList(),
)
