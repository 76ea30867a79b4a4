/*
 * Holds two image strings for a tab bar item's default and active states, both empty when absent.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class TabBarImage(
    @SerializedName("defaultImage")
    val defaultImage: String = "",
    @SerializedName("activeImage")
    val activeImage: String = ""
)
