/*
 * One floating window entry made of a Long id plus image and jump address strings. Each has a
 * default of 0 or an empty string.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class FloatingWindowDetail(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("jumpAddress")
    val jumpAddress: String = ""
)
