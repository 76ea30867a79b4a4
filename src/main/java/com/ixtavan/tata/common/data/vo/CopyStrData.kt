/*
 * Gson pair of text and toast strings, both empty by default.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class CopyStrData(
        @SerializedName("text")
        val text: String = "",
        @SerializedName("toast")
        val toast: String = ""
)
