/*
 * Request body pairing a displayNumber with content text; both default to empty strings.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

class SendValuesFlowersRequest(
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("content")
    val content: String = ""
)
