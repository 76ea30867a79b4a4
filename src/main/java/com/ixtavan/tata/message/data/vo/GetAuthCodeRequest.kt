/*
 * Bundles three required strings into a Gson request body; JvmField exposes them to Java as
 * fields.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class GetAuthCodeRequest(
    @JvmField
    @SerializedName("userAgent")
    val userAgent: String,
    @JvmField
    @SerializedName("displayNumber")
    val displayNumber: String,
    @JvmField
    @SerializedName("displayName")
    val displayName: String,
) {
}
