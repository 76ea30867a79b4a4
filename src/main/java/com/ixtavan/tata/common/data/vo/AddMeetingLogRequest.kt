/*
 * Gson request body pairing an id with an authToken.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class AddMeetingLogRequest(
    @SerializedName("id")
    val id: String,
    @SerializedName("authToken")
    val authToken: String,
)
