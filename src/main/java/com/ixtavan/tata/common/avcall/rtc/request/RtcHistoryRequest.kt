/*
 * Paging request where pageNum and pageSize are both required, with no defaults or range checks.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcHistoryRequest(
    @JvmField
    @SerializedName("pageNum")
    val pageNum: Int,
    @JvmField
    @SerializedName("pageSize")
    val pageSize: Int
) {
}
