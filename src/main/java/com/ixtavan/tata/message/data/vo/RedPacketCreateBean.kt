/*
 * Payload of RedPacketCreateResponse, read by Gson from the listed JSON keys.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and absent keys keep
 * these defaults; payMoney is text in yuan.
 */
class RedPacketCreateBean(
    @SerializedName("payOrderNumber")
    val payOrderNumber: Long = 0L,
    @SerializedName("wechatJscode")
    val wechatJscode: String = "",
    @SerializedName("number")
    val number: Long = 0L, // 发红包编号
    @SerializedName("payMoney")
    val payMoney: String = "",//元
    @SerializedName("userKey")
    val userKey: String = "",
    @SerializedName("userToken")
    val userToken: String = "",
)
