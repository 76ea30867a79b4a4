/*
 * Holds the start-call result: the users whose push is withdrawn so they do not ring.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class RtcStartCall(
        /**
         * 取消发送的 cim 推送用户，用户收到此推送后不响铃
         */
        @SerializedName("unregister")
        val unregister: List<String> = emptyList()
)
