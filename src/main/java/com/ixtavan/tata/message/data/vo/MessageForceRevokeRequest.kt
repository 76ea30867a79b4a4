/*
 * Gson request body naming one message by sender imCode, target session, client and server message
 * ids and creation time. Here toSessionType is a Number, unlike the String in MessageClearRequest,
 * and apnsCollapseId is the only nullable field.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class MessageForceRevokeRequest(
    @SerializedName("toSessionType") val toSessionType: Number,
    @SerializedName("fromImCode") val fromImCode: String,
    @SerializedName("toSessionObject") val toSessionObject: String,
    @SerializedName("messageIdClient") val messageIdClient: String,
    @SerializedName("messageIdServer") val messageIdServer: String,
    @SerializedName("messageCreateTime") val messageCreateTime: Number,
    @SerializedName("apnsCollapseId") val apnsCollapseId: String?
)
