/*
 * Response whose data payload is QueryPointList, with a loggerId added.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class QueryPointListResponse(
    @SerializedName("loggerId")
    val loggerId: String
) : HttpResponse<QueryPointList>()
