/*
 * Gson-mapped receiver of a sent record; every field defaults to an empty string, and only
 * avatarThumb is nullable.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

data class Receiver(
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("domain")
    val domain: String = "",
    @SerializedName("avatarThumb")
    val avatarThumb: String? = "",
    @SerializedName("imcode")
    val imcode: String = ""
)
