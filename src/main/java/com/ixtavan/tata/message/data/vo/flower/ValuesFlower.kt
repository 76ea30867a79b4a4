/*
 * Flower details nested inside a received-flower record: a count, a subject with its id, and a
 * record id.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.google.gson.annotations.SerializedName

data class ValuesFlower(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("subjectId")
    val subjectId: Int = 0,
    @SerializedName("recordId")
    val recordId: Long = 0L
)
