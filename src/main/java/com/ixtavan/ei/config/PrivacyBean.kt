/*
 * Gson-parsed, Serializable text entry with a title, a link and content; any field missing from
 * the JSON stays an empty string.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PrivacyBean(
    @SerializedName("title")
    val title: String = "",
    @SerializedName("link")
    val link: String = "",
    @SerializedName("content")
    val content: String = "",
):Serializable {
}
