/*
 * Pairs a web URL with an app URL for one action; both default to empty strings.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class Action(
    @SerializedName("url")
    val url: String = "",
    @SerializedName("appUrl")
    val appUrl: String = "",
)
