/*
 * Gson model that maps the historyList and meetingList JSON arrays; an absent key leaves its list
 * empty.
 */
package com.ixtavan.tata.common.avcall.rtc.response

import com.google.gson.annotations.SerializedName

data class RtcHistory(
    @SerializedName("historyList")
    val historyList: List<History> = emptyList(),
    @SerializedName("meetingList")
    val meetingList: List<Meeting> = emptyList(),
)
