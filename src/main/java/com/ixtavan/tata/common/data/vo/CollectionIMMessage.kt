/*
 * Gson model of a collected instant message, holding session, sender, time, content and client and
 * server ids, with each field defaulting to an empty value. The type defaults to the NIM SDK's
 * text message type value. Because custom is kept as a raw JsonElement, it accepts whatever JSON
 * shape the server sends, and customSafe turns it back into a plain string.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum

class CollectionIMMessage(
        @SerializedName("scene")
        val scene: String = "",
        @SerializedName("from")
        val from: String = "",
        @SerializedName("time")
        val time: Long = 0,
        @SerializedName("type")
        val type: Int = MsgTypeEnum.text.value,
        @SerializedName("sessionId")
        val sessionId: String = "",
        @SerializedName("sessionName")
        val sessionName: String = "",
        @SerializedName("userBirth")
        val userBirth: String = "",
        @SerializedName("flow")
        val flow: String = "", //message flow direction
        @SerializedName("text")
        val text: String = "",
        @SerializedName("geo")
        val geo: String = "",
        @SerializedName("messageContent")
        val messageContent: String = "",
        @SerializedName("idClient")
        val idClient: String = "",
        @SerializedName("idServer")
        val idServer: String = "",
        @SerializedName("custom")
        val custom: JsonElement = JsonPrimitive(""),
        @SerializedName("localCustom")
        val localCustom: String = ""
) {

    /**
     * Returns custom's text only when it is a JSON string primitive; numbers, booleans, objects
     * and arrays yield an empty string, so {"a":1} gives "" while "abc" gives abc.
     */
    val customSafe: String get() {
        if (custom.isJsonPrimitive && custom.asJsonPrimitive.isString) {
            return custom.asString
        } else {
            return ""
        }
    }
}
