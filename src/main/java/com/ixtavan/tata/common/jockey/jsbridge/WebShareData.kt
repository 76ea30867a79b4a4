/*
 * Holds the fields of a web share request, each mapped by Gson to a JSON key of the same name.
 * Since every parameter has a default, Kotlin also emits a no-argument constructor, so keys
 * missing from the JSON keep these defaults.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import com.google.gson.annotations.SerializedName

data class WebShareData(
        @SerializedName("url")
        val url: String = "",
        @SerializedName("title")
        val title: String = "",
        @SerializedName("summary")
        val summary: String = "",
        @SerializedName("picUrl")
        val picUrl: String = "",
        @SerializedName("customMessageType")
        val customMessageType: Int = -1,
        @SerializedName("attachmentJsonStr")
        val attachmentJsonStr: String = "",
        @SerializedName("allowShareToLxMoment")
        val allowShareToLxMoment: Int = 1,
)
