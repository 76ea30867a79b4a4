/*
 * Holds one navigation entry read from JSON by Gson; every field has a default, so the class gets
 * a no-argument constructor and keys missing from the JSON keep those defaults.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * appType is the only numeric field; number is kept as a String, like every other field.
 */
data class Navigation(
    @SerializedName("appType")
    val appType: Int = 0,
    @SerializedName("defaultIcon")
    val defaultIcon: String = "",
    @SerializedName("jumpLinkAddress")
    val jumpLinkAddress: String = "",
    @SerializedName("linkAddress")
    val linkAddress: String = "",
    @SerializedName("number")
    val number: String = "",
    @SerializedName("selectedIcon")
    val selectedIcon: String = "",
    @SerializedName("textHint")
    val textHint: String = ""
)
