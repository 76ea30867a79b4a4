/*
 * Gson-parsed, Serializable target holding an integer container code, a URL and a map of extra
 * parameters, each defaulting when absent.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap

data class ContainerBean(
    @SerializedName("container")
    val container: Int = 0,
    @SerializedName("url")
    val url: String = "",
    @SerializedName("params")
    val params: HashMap<String, Any> = hashMapOf()
):Serializable {
}
