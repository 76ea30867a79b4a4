/*
 * Gson body pairing a link and text, both defaulting to empty.
 */
package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

class ManualWorkRequest(
    @SerializedName("link")
    val link: String = "",
    @SerializedName("text")
    val text: String = ""
)
