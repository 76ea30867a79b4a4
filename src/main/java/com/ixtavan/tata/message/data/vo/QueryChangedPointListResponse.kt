/*
 * Response whose data payload is ChangedPointInfo, with a loggerId added that defaults to "".
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class QueryChangedPointListResponse(
    @SerializedName("loggerId")
    val loggerId: String = ""
) : HttpResponse<ChangedPointInfo>()
