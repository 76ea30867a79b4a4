/*
 * Wrapper for the gift type list; an absent list becomes empty.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketTypeDataList(
    @SerializedName("list")
    val list: List<RedPacketTypeData> = ArrayList()
)
