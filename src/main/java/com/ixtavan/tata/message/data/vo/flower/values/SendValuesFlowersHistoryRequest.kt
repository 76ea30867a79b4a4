/*
 * Paging request body for send history; lastId defaults to null and pageSize to 20.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

class SendValuesFlowersHistoryRequest(
    @SerializedName("lastId")
    val lastId: Int? = null,
    @SerializedName("pageSize")
    val pageSize: Int = 20
)
