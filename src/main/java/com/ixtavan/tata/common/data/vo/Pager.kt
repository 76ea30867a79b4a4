/*
 * Paging parameters for Gson requests; by default they ask for page 1 with 500 items.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class Pager(
    @SerializedName("pageNum")
    val pageNum: Int = 1,
    @SerializedName("pageSize")
    val pageSize: Int = 500
)
