/*
 * Custom attachment of type 10009 that holds four text fields. They are read from the incoming
 * JSON with Gson, written back out with fastjson, and reduced to a one-line digest for message
 * lists.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 自定义消息：Type=10009 约课提醒卡片
 */
class AppointmentCardAttachment : CustomAttachment(10009) {

    var payload: Data = Data()

    data class Data(
        @SerializedName("title") val title: String = "",
        @SerializedName("content") val content: String = "",
        @SerializedName("button") val button: String = "",
        @SerializedName("jumpUrl") val jumpUrl: String = ""
    ) : Serializable

    override fun parseData(data: JSONObject) {
        try {
            // Gson parses the fastjson object's JSON text. If it returns null or throws, payload
            // is reset to an all-empty Data.
            val list = Gson().fromJson(data.toJSONString(), Data::class.java)
            payload = list ?: Data()
        } catch (e: Exception) {
            payload = Data()
        }
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(payload) as JSONObject
    }

    override fun getDigest(): String {
        val title = payload.title.trim()
        val content = payload.content.trim()
        // After trimming, the title wins; content is used only when the title is blank, and with
        // both blank the digest is "".
        return if (title.isNotEmpty()) title else content
    }
}
