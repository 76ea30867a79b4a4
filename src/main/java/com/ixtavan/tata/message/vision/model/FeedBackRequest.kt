/*
 * Gson-serialized body whose JSON keys match the property names through SerializedName. Only
 * aiLogId and appSource are non-null, defaulting to an empty string and "mob"; every other field
 * defaults to null, so callers set only what applies.
 */
package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

data class FeedBackRequest(
    @SerializedName("aiLogId")
    val aiLogId: String = "",
    @SerializedName("appId")
    val appId: String? = null,
    @SerializedName("appSource")
    val appSource: String = "mob",
    @SerializedName("clickUserId")
    val clickUserId: String? = null,
    @SerializedName("contentType")
    val contentType: String? = null,
    @SerializedName("employeeId")
    val employeeId: String? = null,
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("eventId")
    val eventId: String? = null,
    @SerializedName("indexId")
    val indexId: Int? = null,
    @SerializedName("thumb")
    val thumb: Int? = null
)
