/*
 * Holds one page of send history, plus a lastId and an integer last-page flag.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

data class SendValuesFlowersHistoryResult(
    @SerializedName("sendHistoryList")
    val sendHistoryList: List<SendHistory> = emptyList(),
    @SerializedName("lastId")
    val lastId: Int = 0,
    @SerializedName("isLastPage")
    val isLastPage: Int = 0  // 1 = 是最后一页
) {
    /**
     * Any value other than 1, including the default 0, yields false.
     */
    fun isLastPage(): Boolean = isLastPage == 1
}
