package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 删除的会话
 */
class SessionList(
        @SerializedName("sessionList") val sessionList: List<SessionRemoveRequest> = ArrayList()
) {

}
