/*
 * Holds one chat message read from JSON, with each field bound to the key in its SerializedName.
 * Every parameter has a default, so Kotlin gives the class a no-arg constructor and Gson keeps
 * those defaults for missing keys.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

data class ChattingMessage(
    @SerializedName("avatarThumb") val avatarThumb: String? = "",
    @SerializedName("idClient") val idClient: String = "",
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("messageId") val messageId: String = "",
    @SerializedName("messageType") val messageType: Int = 0,
    @SerializedName("originalInformation") val originalInformation: String = "",
    @SerializedName("senderDisplayNumber") val senderDisplayNumber: String = "",
    @SerializedName("sessionTime") val sessionTime: Long = 0L,
    @SerializedName("senderName") val senderName: String = "",
)
