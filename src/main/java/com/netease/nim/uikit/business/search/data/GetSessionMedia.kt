/*
 * Image-list result read by Gson: a lastTime and lastMessageId pair, plus SessionMediaResult items
 * under the JSON key sessionImageResultDtos.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

data class GetSessionMedia(
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("sessionImageResultDtos")
    val sessionImageResultDtos: MutableList<SessionMediaResult> = ArrayList())
