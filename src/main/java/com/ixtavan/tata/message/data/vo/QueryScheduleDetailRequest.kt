/*
 * Gson request body that holds only the schedule ID.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class QueryScheduleDetailRequest(
    @SerializedName("scheduleId")
    val scheduleId: String = ""
)
