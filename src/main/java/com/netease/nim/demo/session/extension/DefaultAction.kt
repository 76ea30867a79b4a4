/*
 * Gson model for an action: web url, in-app url and attitude, all defaulting empty.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class DefaultAction(
    @SerializedName("url")
    val url: String = "",
    @SerializedName("appUrl")
    val appUrl: String = "",
    @SerializedName("attitude")
    val attitude: String = "")
