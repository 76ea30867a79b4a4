package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

/**
 * An empty text makes attachment digests show the placeholder label instead.
 */
data class AIMessageContent(
    @SerializedName("image")
    val image: List<Image> = emptyList(),
    @SerializedName("text")
    val text: String = "",
)
