/*
 * A Gson-mapped session id and type code, defaulting to "" and 0.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class Session(
        @SerializedName("sessionId")
        val sessionId: String = "",
        @SerializedName("sessionType")
        val sessionType: Int = 0
)
