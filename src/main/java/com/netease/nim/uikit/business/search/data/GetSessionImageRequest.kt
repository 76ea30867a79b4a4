/*
 * Request body for listing a session's images, written out by Gson. It has the chat-record
 * request's sessionId, size, lastTime, lastMessageId, time-range and displayNumbers fields, but no
 * queryWord or searchType.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

class GetSessionImageRequest(
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("size")
    val size: String = "",
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("startTime")
    val startTime: Number = 0,
    @SerializedName("endTime")
    val endTime: Number = 0,
    @SerializedName("displayNumbers")
    val displayNumbers: MutableList<String> = ArrayList())
