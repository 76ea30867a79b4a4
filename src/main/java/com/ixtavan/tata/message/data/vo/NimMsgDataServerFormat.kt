/*
 * Gson-mapped message record in which every field has a default, so Kotlin also generates a
 * no-argument constructor and keys missing from the JSON keep those defaults. getCustomSafe turns
 * the free-form custom element into a plain string.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

data class NimMsgDataServerFormat(
    @SerializedName("scene")
    val scene: String = "",
    @SerializedName("sessionId")
    val sessionId: String = "",
    @SerializedName("from")
    val from: String = "",
    @SerializedName("time")
    var time: Long = 0,
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("text")
    val text: String = "",
    @SerializedName("messageContent")
    val messageContent: String = "",
    @SerializedName("idClient")
    val idClient: String = "",
    @SerializedName("idServer")
    val idServer: String = "",
    @SerializedName("custom")
    val custom: JsonElement = JsonPrimitive("")
) {
    /**
     * Returns custom only when it is a JSON string; a number, boolean, object, array or JSON null
     * gives an empty string, so custom = {"a":1} yields "" while custom = "x" yields "x".
     */
    fun getCustomSafe(): String {
        return if (custom.isJsonPrimitive && custom.asJsonPrimitive.isString) {
            custom.asString
        } else {
            ""
        }
    }
}
