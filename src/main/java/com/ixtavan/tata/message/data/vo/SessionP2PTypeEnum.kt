package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 单聊对象类型，服务端字段 isServiceNum
 */
enum class SessionP2PTypeEnum {
    @SerializedName("0")
    NORMAL,
    @SerializedName("1")
    SERVICE,
    @SerializedName("2")
    SYSTEM,
    @SerializedName("3")
    ROBOT
}
