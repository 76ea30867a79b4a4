/*
 * Gson-mapped multiPush flag; a missing field reads as false.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class MultiPush(
    @SerializedName("multiPush")
    val multiPush: Boolean = false,
)
