/*
 * Gson-parsed, Serializable pair of an image URL and an audio string, both defaulting to empty
 * strings.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PayPopBean(
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("audio")
    val audio: String = "",
):Serializable {
    /**
     * Unlike the generated data-class form, each value is wrapped in single quotes.
     */
    override fun toString(): String {
        return "PayPopBean(imageUrl='$imageUrl', audio='$audio')"
    }
}
