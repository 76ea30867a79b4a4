/*
 * Record of one received transfer, filled from JSON by Gson through the keys in @SerializedName.
 * money is kept as a string, and drawTime and the numbers are typed as Number. The string fields
 * default to "" only when the object is built in Kotlin code.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class ReceivedDetailsBean(
    @SerializedName("number")
    val number: Number,
    @SerializedName("infoNumber")
    val infoNumber: Number,
    @SerializedName("money")
    val money: String = "",
    @SerializedName("drawTime")
    val drawTime: Number,
    @SerializedName("transferNumber")
    val transferNumber: Number,
    @SerializedName("payName")
    val payName: String = "",
    @SerializedName("teamName")
    val teamName: String = ""
)
