/*
 * A Gson-mapped page of red packet pay records, holding detail rows, paging info and a total
 * count.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketPayRecords(
    @SerializedName("details") val details: List<PayDetailsBean>,
    @SerializedName("pager") val pager: PagerBean,
    @SerializedName("count") val count: Number
)
