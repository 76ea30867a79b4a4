/*
 * Holds a WeChat user profile that Gson maps from JSON. Every field has a default, so missing keys
 * give empty strings or 0. Being Serializable lets it travel in Intents or Bundles.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WeChatInfo(
    @SerializedName("city")
    val city: String = "",
    @SerializedName("country")
    val country: String = "",
    @SerializedName("headImgUrl")
    val headImgUrl: String = "",
    @SerializedName("language")
    val language: String = "",
    @SerializedName("nickName")
    val nickName: String = "",
    @SerializedName("openId")
    val openId: String = "",
    @SerializedName("province")
    val province: String = "",
    @SerializedName("sex")
    val sex: Int = 0
) : Serializable
