/*
 * Gson-mapped message record with two type codes, server and client ids, nested JSON text and push
 * content.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class MessageServerData(
    @SerializedName("customMessageType")
    val customMessageType: Int = 0,
    @SerializedName("yxMessageType")
    val yxMessageType: Int = 0,
    @SerializedName("serverId")
    val serverId: String = "",
    @SerializedName("clientId")
    val clientId: String = "",
    @SerializedName("messageJsonStr")
    val messageJsonStr: String = "",
    @SerializedName("fromImCode")
    val fromImCode: String = "",
    @SerializedName("timestamp")
    val timestamp: String = "",
    @SerializedName("teamImId")
    val teamImId: String = "",
    @SerializedName("pushContent")
    val pushContent: String = "",
)
