/*
 * Holds a chat-record search result read by Gson: a count, a lastTime and lastMessageId pair, and
 * the result list under the JSON key sessionMessageResultDtos.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

data class GetSessionChattingRecord(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("sessionMessageResultDtos")
    val sessionMessageResult: MutableList<SessionMessageResult> = ArrayList())
