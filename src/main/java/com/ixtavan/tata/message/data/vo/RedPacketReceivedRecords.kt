/*
 * A Gson-mapped page of received red packet records, holding detail rows, paging info and a count;
 * as a data class, equality compares all three fields.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class RedPacketReceivedRecords(
    @SerializedName("details") val details: List<ReceivedDetailsBean>,
    @SerializedName("pager") val pager: PagerBean,
    @SerializedName("count") val count: Number
)
