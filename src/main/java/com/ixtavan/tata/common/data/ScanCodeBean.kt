/*
 * Gson model of a scan-code response with a code, message, logger id, an untyped pager and a
 * ScanCodeData payload.
 */
package com.ixtavan.tata.common.data

import com.google.gson.annotations.SerializedName

data class ScanCodeBean(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: ScanCodeData,
    @SerializedName("loggerId")
    val loggerId: String,
    @SerializedName("msg")
    val msg: String,
    @SerializedName("pager")
    val pager: Any
)
