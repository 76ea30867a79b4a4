package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 获取服务号菜单 请求类
 */
class ServiceNumMenuRequest(
    @JvmField @SerializedName("serviceNumber") val serviceNumber: String
)
