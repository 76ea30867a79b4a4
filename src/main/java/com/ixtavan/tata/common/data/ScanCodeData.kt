/*
 * Gson payload of a scan result: body text and integer type.
 */
package com.ixtavan.tata.common.data

import com.google.gson.annotations.SerializedName

data class ScanCodeData(
    @SerializedName("body")
    val body: String,
    @SerializedName("type")
    val type: Int
)
