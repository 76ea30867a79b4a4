package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 置顶的实体
 */
class SessionTopRequest(@SerializedName("toSessionType") val toSessionType: Int,
                        @SerializedName("toSessionObject") val toSessionObject: String,
                        @SerializedName("enable") val enable: Boolean) {
}
