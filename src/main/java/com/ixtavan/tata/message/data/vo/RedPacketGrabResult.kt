/*
 * Result of one grab attempt, with giftStatus coded as noted below.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * giftStatus has no default; number and money default to empty strings.
 */
data class RedPacketGrabResult(
    // 红包状态（-1失败 0成功 1已抢过 2已抢完 3已过期）
    @SerializedName("giftStatus")
    val giftStatus: Int,
    @SerializedName("number")
    val number: String = "",
    @SerializedName("money")
    val money: String = "",
)
