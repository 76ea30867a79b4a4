/*
 * Holds a tab bar name, which is fixed once built, and a mutable isRegularItem flag that defaults
 * to false.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LocalTabInfo(
    @SerializedName("tabBarName")
    val tabBarName: String = "",
    @SerializedName("isRegularItem")
    var isRegularItem: Boolean = false
): Serializable {
}
