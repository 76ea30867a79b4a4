/*
 * Request body that reports an item by numeric id, zero by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class CommonImageReportRequest(
        @SerializedName("id")
        val id: Long = 0
)
