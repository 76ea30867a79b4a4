/*
 * Describes a card together with its sender, content and style type; fields are keyed by their
 * @SerializedName names and keep their defaults when absent.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class NotifyResponse(
    @SerializedName("cardId") val cardId: String = "",
    @SerializedName("content") val content: Content = Content(),
    @SerializedName("fromImCode") val fromImCode: String = "",
    @SerializedName("fromNumber") val fromNumber: String = "",
    @SerializedName("styleType") val styleType: Int = 0
)
