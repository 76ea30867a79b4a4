/*
 * Request body sending one url string under the key "url", empty by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class GetShiMo2TencentRedirectUrlRequest(
    @SerializedName("url")
    val url: String = ""
)
