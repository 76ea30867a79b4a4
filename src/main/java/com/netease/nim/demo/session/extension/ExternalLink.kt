/*
 * Gson model for a link card: url, in-app url, icon, text and title, each defaulting to an empty
 * string.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class ExternalLink(
        @SerializedName("url")
        val url: String = "",
        @SerializedName("appUrl")
        val appUrl: String = "",
        @SerializedName("icon")
        val icon: String = "",
        @SerializedName("text")
        val text: String = "",
        @SerializedName("title")
        val title: String = ""
)
