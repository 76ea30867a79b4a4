/*
 * Paging request that defaults to page 1, 500 items and timestamp 0; timestamp may also be null.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class PagerRequest(
    @SerializedName("pageNum")
    val pageNum: Int = 1,
    @SerializedName("pageSize")
    val pageSize: Int = 500,
    /**
     * 时间戳
     */
    @SerializedName("timestamp")
    val timestamp: Long? = 0
)
