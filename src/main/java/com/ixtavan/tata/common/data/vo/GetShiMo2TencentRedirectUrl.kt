/*
 * Holds one url string, declared var so it can be reassigned, and empty by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class GetShiMo2TencentRedirectUrl(
    @SerializedName("url")
    var url: String = ""
)
