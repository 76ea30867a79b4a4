/*
 * Holds appUrl, pcUrl and text fields deserialized by Gson, each defaulting to empty.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class DayWorkBtx(
    @SerializedName("appUrl")
    val appUrl: String = "",
    @SerializedName("pcUrl")
    val pcUrl: String = "",
    @SerializedName("text")
    val text: String = ""
)
