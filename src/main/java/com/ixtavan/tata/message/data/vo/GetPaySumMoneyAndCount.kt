/*
 * Gson-mapped pair of a money amount, kept as text, and a count.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class GetPaySumMoneyAndCount(
@SerializedName("money") val money: String,
@SerializedName("count") val count: Number,
)
