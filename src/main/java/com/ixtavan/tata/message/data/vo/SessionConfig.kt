/*
 * Per-session settings: a type code plus top and do-not-disturb flags stored as Int, not Boolean;
 * there are no defaults, so every value must be supplied.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class SessionConfig(
    @JvmField
    @SerializedName("type")
    val type: Int,
    @JvmField
    @SerializedName("isTop")
    val isTop: Int,
    @JvmField
    @SerializedName("isNoDisturbing")
    val isNoDisturbing: Int
)
