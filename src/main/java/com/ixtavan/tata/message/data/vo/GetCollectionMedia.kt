/*
 * Holds one Gson-mapped page of collected media: a lastTime, a lastMessageId and the list of
 * CollectionMediaResult entries.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class GetCollectionMedia(
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("collectImageSessionDtos")
    val collectImageSessionDtos: List<CollectionMediaResult> = ArrayList(),
)
