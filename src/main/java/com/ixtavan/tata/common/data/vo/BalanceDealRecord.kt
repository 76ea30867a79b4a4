/*
 * One page of balance transactions. The JSON "data" array maps to balanceDeal, alongside a total
 * count and a pager.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class BalanceDealRecord(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("data")
    val balanceDeal: List<BalanceDeal> = emptyList(),
    @SerializedName("pager")
    val pager: Pager = Pager()
)
