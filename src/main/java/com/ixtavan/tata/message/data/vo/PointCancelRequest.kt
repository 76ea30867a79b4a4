/*
 * Gson request body that names a team and one message by both its server ID and its client ID.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class PointCancelRequest(
    @JvmField
    @SerializedName("teamImId")
    val teamImId: String,
    @JvmField
    @SerializedName("messageIdServer")
    val messageIdServer: Long,
    @JvmField
    @SerializedName("messageIdClient")
    val messageIdClient: String,
)
