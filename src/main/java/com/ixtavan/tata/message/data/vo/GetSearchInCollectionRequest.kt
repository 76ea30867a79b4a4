/*
 * Gson request body for a collection search: queryWord and searchType plus lastTime, lastMessageId
 * and size, every field a string except lastTime.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class GetSearchInCollectionRequest(
    @SerializedName("queryWord")
    val queryWord: String = "",
    @SerializedName("searchType")
    val searchType: String = "",
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("size")
    val size: String = "",
)
