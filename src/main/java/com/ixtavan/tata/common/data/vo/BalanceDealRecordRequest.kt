/*
 * Request body asking for one page of balance transactions, described by a Pager.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class BalanceDealRecordRequest(
    @SerializedName("pager")
    val pager: Pager
)
