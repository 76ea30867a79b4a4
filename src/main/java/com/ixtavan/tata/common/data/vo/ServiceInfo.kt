/*
 * Gson-mapped record for one service entry; any JSON field that is missing keeps its default of
 * -1, empty string or 0.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class ServiceInfo(
    @SerializedName("follow")
    val follow: Int = -1,
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("serviceNumber")
    val serviceNumber: Long = 0
)
