/*
 * Gson request body asking to withdraw an amount, sent as a string.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class BalanceWithdrawRequest(
        @SerializedName("money")
        val money: String
)
