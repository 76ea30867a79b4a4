/*
 * Holds two counts that Gson reads from remainCount and remainPayCount; the default of 0 applies
 * to Kotlin constructor calls.
 */
package com.netease.nim.uikit.business.session.module.input

import com.google.gson.annotations.SerializedName

data class CanSendData(
    @SerializedName("remainCount")
    val remainCount: Int,
    @SerializedName("remainPayCount")
    val remainPayCount: Int = 0
)
