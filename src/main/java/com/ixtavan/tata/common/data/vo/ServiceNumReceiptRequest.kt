/*
 * Request body carrying a list of strings under exts, empty by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class ServiceNumReceiptRequest(
    @SerializedName("exts")
    val exts: List<String> = emptyList()
)
