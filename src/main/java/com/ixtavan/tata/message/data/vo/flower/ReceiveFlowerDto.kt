/*
 * Gson-mapped record of one received flower, holding sender company details, an IM code and an
 * optional nested ValuesFlower; every field has a default, so Kotlin gives the class a no-arg
 * constructor and absent JSON keys stay empty or zero.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.google.gson.annotations.SerializedName

/**
 * receiveDate stays a raw list of integers and timestamp a plain Long; neither is turned into a
 * date here.
 */
data class ReceiveFlowerDto(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("iconUrl")
    val iconUrl: String = "",
    @SerializedName("companyName")
    val companyName: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("timestamp")
    val timestamp: Long = 0L,
    @SerializedName("receiveDate")
    val receiveDate: List<Int> = emptyList(),
    @SerializedName("companyId")
    val companyId: Int = 0,
    @SerializedName("companyType")
    val companyType: Int = 0,
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("valuesFlower")
    val valuesFlower: ValuesFlower? = null
)
