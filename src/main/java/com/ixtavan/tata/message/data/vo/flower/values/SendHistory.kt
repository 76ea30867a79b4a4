package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

/**
 * sendDate defaults to null and is typed Any?, so it keeps whatever JSON type arrives.
 */
data class SendHistory(
    @SerializedName("recordId")
    val recordId: Long = 0,
    @SerializedName("subjectId")
    val subjectId: Long = 0,
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("receiver")
    val receiver: Receiver = Receiver(),
    @SerializedName("sendDate")
    val sendDate: Any? = null,
    @SerializedName("sendTime")
    val sendTime: Long = 0
)
