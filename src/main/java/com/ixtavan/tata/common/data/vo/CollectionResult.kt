/*
 * Page of collected records parsed by Gson, an empty list by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class CollectionResult(
    @SerializedName("records")
    val records: List<Record> = emptyList()
)
