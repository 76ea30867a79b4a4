package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

/**
 * A card button: its text and the links it opens (url first, appUrl when url is empty).
 */
data class Btx(
    @SerializedName("text")
    val text: String = "",
    @SerializedName("url")
    val url: String = "",
    @SerializedName("appUrl")
    val appUrl: String = "",
)
