/*
 * One red packet gift type: numeric code plus display name, Gson-mapped.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketTypeData(
    @SerializedName("giftType")
    val giftType: Int = 0,
    @SerializedName("giftTypeName")
    val giftTypeName: String = ""
)
