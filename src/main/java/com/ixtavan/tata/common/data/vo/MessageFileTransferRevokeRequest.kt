/*
 * Gson request body holding only the idServer value, empty by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class MessageFileTransferRevokeRequest(
    @SerializedName("idServer")
    val idServer: String = "",
)
