/*
 * Request body pairing an id string with an authToken string, both required.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class GetMeetingPlaybackRequest(
    @SerializedName("id")
    val id: String,
    @SerializedName("authToken")
    val authToken: String
)
