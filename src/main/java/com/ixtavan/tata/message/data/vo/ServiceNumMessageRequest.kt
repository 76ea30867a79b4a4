package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 获取服务号消息或者服务号菜单 请求类
 */
class ServiceNumMessageRequest(
    @JvmField @SerializedName("resourceId") val resourceId: Number,
    @JvmField @SerializedName("serviceImCode") val serviceImCode: String,
    @JvmField @SerializedName("imCode") val imCode: String
)
