/*
 * Carries counts and money text plus transfer grab, expiry, gift type and completion flags, each
 * mapped by Gson from the JSON key in its annotation.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The money and grabMoney fields stay as strings, so amounts pass through unparsed. When keys are
 * absent, the flags default to false and the counts to zero.
 */
data class CountDetails(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("use")
    val use: Int = 0,
    @SerializedName("money")
    val money: String = "",
    @SerializedName("time")
    val time: String = "",
    //转账抢购状态
    @SerializedName("grabStatus")
    val grabStatus: Boolean = false,
    //转账抢购金额
    @SerializedName("grabMoney")
    val grabMoney: String = "",
    //转账是否过期
    @SerializedName("expireStatus")
    val expireStatus: Boolean = false,
    @SerializedName("giftFrom")
    val giftFrom: Boolean = false,
    //转账红包的类型
    @SerializedName("giftType")
    val giftType: Int = 0,
    //领取完成
    @SerializedName("grabDoneStatus")
    val grabDoneStatus: Boolean = false,
)
