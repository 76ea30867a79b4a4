/*
 * A request body holding one scanned team QR code string in "data".
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class ScanTeamQrcodeRequest(
    @JvmField @SerializedName("data") val data: String
)
