/*
 * Request body that carries only a timestamp, which defaults to 0.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

class ValuesFlowersRankRequest(
    @SerializedName("timestamp")
    val timestamp: Long = 0L
)
