/*
 * Response typed on itself, so its data payload is another QueryScheduleDetailResponse.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class QueryScheduleDetailResponse(
    @SerializedName("participate")
    val participate: Int = 0
) : HttpResponse<QueryScheduleDetailResponse>()
