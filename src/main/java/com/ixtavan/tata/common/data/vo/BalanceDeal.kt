/*
 * One transaction row in the balance history, mapped by Gson from matching JSON names. Money and
 * time stay as server-formatted strings, orderNumber is numeric, and transactionType separates
 * income from spending.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class BalanceDeal(
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("money")
    val money: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("orderNumber")
    val orderNumber: Long = 0,
    @SerializedName("teamName")
    val teamName: String = "",
    @SerializedName("transactionTime")
    val transactionTime: String = "",
    @SerializedName("transactionType")
    val transactionType: Int = 0  //0收入,1支出
)
