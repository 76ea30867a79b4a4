/*
 * Gson response model with a text body and an integer type that default to empty and zero.
 */
package com.ixtavan.tata.common.data

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class LxInternalData(
    @SerializedName("body")
    val body: String = "",
    @SerializedName("type")
    val type: Int = 0
) : HttpResponse<LxInternalData>()
