/*
 * Request body that names one record by a Long recordId, defaulting to 0.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

class SendValuesFlowersRecordDetailRequest(
    @SerializedName("recordId")
    val recordId: Long = 0L
)
