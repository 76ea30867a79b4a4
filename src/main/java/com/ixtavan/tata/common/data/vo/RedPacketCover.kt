/*
 * Serializable Gson model of a red packet cover, holding its number, belong type, cover name and
 * three image URLs for header, body and overlay.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Numeric fields default to zero and text fields to empty strings.
 */
data class RedPacketCover(
    @SerializedName("number")
    val number: Long = 0L,
    @SerializedName("belongType")
    val belongType: Int = 0,
    @SerializedName("headerUrl")
    val headerUrl: String = "",
    @SerializedName("bodyUrl")
    val bodyUrl: String = "",
    @SerializedName("coverName")
    val coverName: String = "",
    @SerializedName("overlayUrl")
    val overlayUrl: String = ""
) : Serializable
