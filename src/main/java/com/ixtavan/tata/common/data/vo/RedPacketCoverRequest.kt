/*
 * Gson request body with one gift type; zero when left unset.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCoverRequest(
    @SerializedName("giftType")
    val giftType: Int = 0
)
