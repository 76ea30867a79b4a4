/*
 * Gson-mapped request body that carries one numeric room id as "roomId".
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

data class RtcStartSudokuRecordRequest(
    @SerializedName("roomId")
    val roomId: Int = 0
)
