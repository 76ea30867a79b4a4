/*
 * Holds a userSig string and its expireTime, defaulting to empty and 0.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class TrtcUserSig(
    @SerializedName("expireTime")
    val expireTime: Long = 0,
    @SerializedName("userSig")
    val userSig: String = ""
)
