/*
 * Gson body of appSource and enterPath, defaulting to an empty string and zero.
 */
package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

data class EnterRequest(
    @SerializedName("appSource")
    val appSource: String = "",
    @SerializedName("enterPath")
    val enterPath: Int = 0
)
