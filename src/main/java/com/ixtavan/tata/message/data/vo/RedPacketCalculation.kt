/*
 * Result of a red packet calculation, holding the amount to pay as a string.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCalculation(
    @SerializedName("payMoney")
    val payMoney: String = ""
)
