/*
 * Gson model pairing message text with a list of untyped image entries.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class DayWorkContent(
        @SerializedName("image")
        val image: List<Any> = emptyList(),
        @SerializedName("text")
        val text: String = ""
)
