/*
 * Gson model for one link in ExtContent: web url, in-app url and link text.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class ExtLink(
    @SerializedName("url")
    val url: String = "",
    @SerializedName("appUrl")
    val appUrl: String = "",
    @SerializedName("text")
    val text: String = ""
)
