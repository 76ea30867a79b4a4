/*
 * Gson request body giving a session type and object as strings plus a numeric clearTime.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class MessageClearRequest(
    @SerializedName("toSessionType") val toSessionType: String,
    @SerializedName("toSessionObject") val toSessionObject: String,
    @SerializedName("clearTime") val clearTime: Number
)
