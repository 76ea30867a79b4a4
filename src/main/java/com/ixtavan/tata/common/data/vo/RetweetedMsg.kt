/*
 * One forwarded message; data is typed Any, so its runtime object is serialized.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class RetweetedMsg(
    // 消息类型
    @SerializedName("messageType")
    val messageType: Int = 0,
    // 转发消息数据
    @SerializedName("data")
    val data: Any = Any()
)
