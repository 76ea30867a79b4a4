/*
 * Request body carrying a single recordId, which Gson serializes under that key and which defaults
 * to 0.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class ValuesFlowersReportRequest(
    @SerializedName("recordId")
    val recordId: Long = 0L
)
