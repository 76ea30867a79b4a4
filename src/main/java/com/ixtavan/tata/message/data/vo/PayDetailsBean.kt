/*
 * Payment record for one gift, filled from JSON by Gson through the keys in @SerializedName.
 * Counts, times and IDs are typed as Number, but giftMoney and giftFromNumber are strings. Gson
 * does not run this constructor when filling the object, so a missing key leaves its field unset
 * instead of taking the "" default.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class PayDetailsBean(
    @SerializedName("number")
    val number: Number,
    @SerializedName("giftType")
    val giftType: Number,
    @SerializedName("giftFrom")
    val giftFrom: Number,
    @SerializedName("giftCount")
    val giftCount: Number,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("backgroundUrl")
    val backgroundUrl: String = "",
    @SerializedName("payType")
    val payType: Number,
    @SerializedName("giftMoney")
    val giftMoney: String,
    @SerializedName("payTime")
    val payTime: Number,
    @SerializedName("giftStatus")
    val giftStatus: Number,
    @SerializedName("giftFromNumber")
    val giftFromNumber: String = "",
    @SerializedName("payOrderNumber")
    val payOrderNumber: Number,
    @SerializedName("payName")
    val payName: String = "",
    @SerializedName("teamName")
    val teamName: String = ""
)
