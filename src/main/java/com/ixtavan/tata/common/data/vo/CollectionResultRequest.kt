/*
 * Paging request for collections: page 1 of size 10 unless given, sent as strings.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class CollectionResultRequest(
    @SerializedName("pageNum")
    val pageNum: String = "1",
    @SerializedName("pageSize")
    val pageSize: String = "10"
)
