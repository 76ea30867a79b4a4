/*
 * Gson-mapped example record; unlike SendHistory, its sender and receiver are plain strings and
 * its subjectId is an Int rather than a Long.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

data class ValueExampleItem(
    @SerializedName("recordId")
    val recordId: Long = 0,
    @SerializedName("content")
    val content: String = "",
    @SerializedName("subjectId")
    val subjectId: Int = 0,
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("sender")
    val sender: String = "",
    @SerializedName("receiver")
    val receiver: String = ""
)
