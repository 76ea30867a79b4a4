/*
 * Gson model pairing message text with a list of ExtLink entries, empty by default.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class ExtContent(
        @SerializedName("extLinks")
        val extLinks: List<ExtLink> = emptyList(),
        @SerializedName("text")
        val text: String = ""
)
