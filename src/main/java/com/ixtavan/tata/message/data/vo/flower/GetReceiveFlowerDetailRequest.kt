/*
 * Carries the lastId and pageSize values for the received-flower detail request.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.google.gson.annotations.SerializedName

class GetReceiveFlowerDetailRequest(
    @SerializedName("lastId")
    val lastId: Int = 0,

    @SerializedName("pageSize")
    val pageSize: Int = 0
)
