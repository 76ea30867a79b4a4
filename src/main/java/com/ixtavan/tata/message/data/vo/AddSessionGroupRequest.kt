/*
 * Request body for a session group: a name, a visible flag sent as an Int, and an order number
 * sent as a string. It also holds a mutable session list that callers can fill before sending.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class AddSessionGroupRequest(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("visible")
    val visible: Int = 0,
    @SerializedName("orderNumber")
    val orderNumber: String = "",
    @SerializedName("sessionList")
    val sessionList: MutableList<Session> = ArrayList()
)
