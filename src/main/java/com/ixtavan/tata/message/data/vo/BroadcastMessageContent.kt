/*
 * Gson-mapped broadcast payload with one event string, empty by default.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class BroadcastMessageContent(
    @SerializedName("event")
    val event:String = ""
)
