/*
 * Holds a link's title, icon, address and summary, read by Gson from JSON keys that match the
 * property names, with each defaulting to an empty string.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class GetUrlDetailResult(
    @SerializedName("urlTitle")
    var urlTitle: String = "",
    @SerializedName("urlIcon")
    var urlIcon: String = "",
    @SerializedName("url")
    var url: String = "",
    @SerializedName("urlSummary")
    var urlSummary: String = ""
)
