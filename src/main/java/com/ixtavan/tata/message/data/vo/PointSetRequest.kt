/*
 * Gson request body that identifies a message in a team by its server ID, client ID, send time and
 * sender. @JvmField exposes each property to Java as a plain field.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class PointSetRequest(
    @JvmField
    @SerializedName("teamImId")
    val teamImId: String,
    @JvmField
    @SerializedName("messageIdServer")
    val messageIdServer: Long,
    @JvmField
    @SerializedName("messageIdClient")
    val messageIdClient: String,
    @JvmField
    @SerializedName("messageTime")
    val messageTime: Long,
    @JvmField
    @SerializedName("messageFrom")
    val messageFrom: String
)
