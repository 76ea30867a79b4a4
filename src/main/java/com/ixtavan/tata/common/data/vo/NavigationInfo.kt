/*
 * Groups the navigation lists returned in one JSON object, one list per serialized key.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Each list defaults to empty, so a missing key yields an empty list rather than null.
 */
data class NavigationInfo(
    @SerializedName("navigation")
    val navigation: List<Navigation> = emptyList(),
    @SerializedName("others")
    val others: List<Other> = emptyList(),
    @SerializedName("tabBar")
    val tabBar: List<TabBarImage> = emptyList(),
    @SerializedName("tabBarInfos")
    val tabBarInfos: List<TabBarInfo> = emptyList()
)
