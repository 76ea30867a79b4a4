/*
 * Gson model of one record whose fields all arrive as strings, including id, messageId, the type
 * fields and updateTime, so any numeric or time parsing is left to callers.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, which gives the class a no-argument constructor.
 */
data class Record(
    @SerializedName("collectType")
    val collectType: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("extension")
    val extension: String = "",
    @SerializedName("fromClientType")
    val fromClientType: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("messageId")
    val messageId: String = "",
    @SerializedName("messageType")
    val messageType: String = "",
    @SerializedName("updateTime")
    val updateTime: String = ""
)
