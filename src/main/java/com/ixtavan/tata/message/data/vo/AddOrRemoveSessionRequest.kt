/*
 * Request body that names one target id and the sessions sent with it. Both fields default to
 * empty.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class AddOrRemoveSessionRequest(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("sessionList")
    val sessionList: List<Session> = listOf()
)
