/*
 * Gson model that pairs a url string with a uuid string.
 */
package com.ixtavan.tata.common.data

import com.google.gson.annotations.SerializedName

data class UploadDidBean(
    @SerializedName("url")
    val url: String,
    @SerializedName("uuid")
    val uuid: String
)
