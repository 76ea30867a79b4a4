/*
 * Holds one collected message record read from JSON by Gson, each property bound to the key named
 * in its SerializedName annotation.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-arg constructor, and keys missing from
 * the JSON keep these defaults.
 */
data class CollectionRecords(
    @SerializedName("collectType")
    val collectType: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("highLightContent")
    val highLightContent: String? = "",
    @SerializedName("extension")
    val extension: String = "",
    @SerializedName("fromClientType")
    val fromClientType: String = "",
    @SerializedName("collectId")
    val collectId: String? = "",
    @SerializedName("messageId")
    val messageId: String = "",
    @SerializedName("messageType")
    val messageType: Int = 0,
    @SerializedName("updateTime")
    val updateTime: Long = 0
)
