/*
 * Single-field record holding a tab bar name, empty when missing.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class TabBarInfo(
    @SerializedName("tabBarName")
    val tabBarName: String = ""
)
