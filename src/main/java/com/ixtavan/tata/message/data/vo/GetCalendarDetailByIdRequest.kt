/*
 * Request body with an info id (default 0) and source (default 1).
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class GetCalendarDetailByIdRequest(
    @SerializedName("infoId")
    val infoId: Int = 0,
    @SerializedName("source")
    val source: Int = 1) {
}
