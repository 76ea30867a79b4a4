/*
 * Request body for forwarding statistics; the amount and the message list are set independently of
 * each other.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class RetweetedStatisticsRequest(
    // 转发数量
    @SerializedName("amount")
    val amount: Int = 0,
    // 转发消息列表
    @SerializedName("retweetedMsgList")
    val retweetedMsgList: List<RetweetedMsg> = listOf()
)
