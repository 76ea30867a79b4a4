/*
 * A Gson-mapped summary for red packet records: money arrives as a String, plus two numeric
 * fields.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketRecordsExtra(
    @SerializedName("money") val money: String,
    @SerializedName("feiQiu") val feiQiu: Number,
    @SerializedName("ouHuang") val ouHuang: Number
)
