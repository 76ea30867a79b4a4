/*
 * Request body with a messageUrl that is empty by default and a source string defaulting to "1".
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class GetUrlDetailRequest(
    @SerializedName("messageUrl")
    val messageUrl: String = "",
    @SerializedName("source")
    val source: String = "1"
)
