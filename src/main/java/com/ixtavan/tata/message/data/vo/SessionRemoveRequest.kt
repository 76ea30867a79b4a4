package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 移除的实体
 */
class SessionRemoveRequest(@SerializedName("toSessionType") val toSessionType: Int,
                           @SerializedName("toSessionObject") val toSessionObject: String) {
}
