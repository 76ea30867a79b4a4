/*
 * Send-flower reply that adds a numeric status code and optional reason to HttpResponse.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class SendFlowerResponse(
    @SerializedName("isSuccess")
    private val isSuccess: Int = -1,
    @SerializedName("reason")
    val reason: String? = ""
) : HttpResponse<SendFlowerResponse>() {

    fun isSuccess(): Int {
        return isSuccess
    }

    /**
     * Only code 1 counts as sent; the default -1 and any other value mean failure.
     */
    fun isSendSuccess(): Boolean {
        return isSuccess == 1
    }
}
