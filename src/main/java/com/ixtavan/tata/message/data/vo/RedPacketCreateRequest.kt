/*
 * Body for creating a red packet, written by Gson under the listed keys.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Only targetDisplayNumber is optional and falls back to an empty string; payMoney and giftMoney
 * are carried as text, not as numbers.
 */
class RedPacketCreateRequest(
    @SerializedName("title")
    val title: String,
    @SerializedName("giftFrom")
    val giftFrom: Int,
    @SerializedName("giftType")
    val giftType: Int,
    @SerializedName("payMoney")
    val payMoney: String,
    @SerializedName("payType")
    val payType: Int,
    @SerializedName("giftMoney")
    val giftMoney: String,
    @SerializedName("giftCount")
    val giftCount: Long,
    @SerializedName("giftFromNumber")
    val giftFromNumber: String,
    @SerializedName("targetDisplayNumber")
    val targetDisplayNumber: String = "",
)
