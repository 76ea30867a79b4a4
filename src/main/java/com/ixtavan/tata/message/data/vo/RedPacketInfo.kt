/*
 * Summary of one red packet: total in yuan, stored status, sender number and send time.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketInfo(
    // 总金额，元
    @SerializedName("giftMoney")
    val giftMoney: Double = 0.0,
    @SerializedName("giftStatus")
    val giftStatus: Int = -1, // 代表后台保存的状态
    // 发红包用户数 Id 与 userId 一致
    @SerializedName("number")
    val number: Double = 0.0,
    @SerializedName("payTime") // 发送时间
    val payTime: String = "",
) {
    companion object {
        /**
         * Compared against giftStatus; the default of -1 never matches, so a missing status does
         * not read as succeeded.
         */
        const val RED_PACKET_STATUS_SUCCESS = 1//红包状态为已成功
    }
}
