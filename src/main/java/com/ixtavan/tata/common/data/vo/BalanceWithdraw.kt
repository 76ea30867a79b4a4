/*
 * Gson-mapped withdrawal result holding the order number the server returns.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class BalanceWithdraw(
        @SerializedName("drawCashOrderNumber")
        val drawCashOrderNumber: String = ""
)
