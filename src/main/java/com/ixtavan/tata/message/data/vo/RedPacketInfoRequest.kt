package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

// 获取红包总金额请求体
data class RedPacketInfoRequest(
    @SerializedName("number")
    val number: Long = 0L,// 获取详情的number
)
