/*
 * Medal record mapped from JSON by Gson, with empty-string defaults; only grantTime can be
 * reassigned after creation.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class Medal(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("large")
    val large: String = "",
    @SerializedName("small")
    val small: String = "",
    @SerializedName("grantTime")
    var grantTime: String = "",
)
