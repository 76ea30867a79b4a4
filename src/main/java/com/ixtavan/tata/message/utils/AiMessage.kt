/*
 * Holds one message entry decoded from JSON by Gson, each property bound to its serialized key;
 * parseAiMsg keeps only entries whose isHidden is zero and passes isTop to SessionConfigHelper.
 */
package com.ixtavan.tata.message.utils

import com.google.gson.annotations.SerializedName

data class AiMessage(
    @SerializedName("masterId") val masterId: Int,
    @SerializedName("isTop") val isTop: Int,
    @SerializedName("isHidden") val isHidden: Int,
    @SerializedName("messageId") val messageId: Long,
    @SerializedName("content") val content: String,
    @SerializedName("messageTime") val messageTime: Long,
    @SerializedName("nickName") val nickName: String,
    @SerializedName("masterInfo") val masterInfo: MasterInfo,
    @SerializedName("avatar") val avatar: String,
    @SerializedName("jumpUrl") val jumpUrl: String,
)
