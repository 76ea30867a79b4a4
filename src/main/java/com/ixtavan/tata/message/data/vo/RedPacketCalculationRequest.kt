/*
 * Gson request body for a red packet calculation. It sends the gift type, the amount as a string
 * and the count.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCalculationRequest(
    @JvmField
    @SerializedName("giftType")
    val giftType: Int,
    @JvmField
    @SerializedName("giftMoney")
    val giftMoney: String,
    @JvmField
    @SerializedName("giftCount")
    val giftCount: Long
)
