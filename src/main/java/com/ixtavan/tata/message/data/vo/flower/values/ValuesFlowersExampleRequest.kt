/*
 * Request body with a timestamp, a displayNumber and a list of Long record ids, which defaults to
 * empty.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

data class ValuesFlowersExampleRequest(
    @SerializedName("timestamp")
    val timestamp: Long = 0L,
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("recordIdList")
    val recordIdList: List<Long> = emptyList()
)
