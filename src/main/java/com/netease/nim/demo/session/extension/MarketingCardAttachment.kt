/*
 * Wraps a marketing-card attachment of custom type 10007. Its payload starts as an empty Data, so
 * reads before parsing see defaults. parseData replaces the payload from the incoming JSON,
 * packData serializes it back, and getDigest turns its title or content into a bracketed preview.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MarketingCardAttachment : CustomAttachment(10007) {
    var payload: Data = Data()

    override fun parseData(data: JSONObject) {
        // 解析消息内容，将jsonobject转为Data对象，解析失败统一为默认空对象，避免出现崩溃
        try {
            val result = Gson().fromJson(data.toJSONString(), Data::class.java)
            // Gson may yield null, and that is replaced by an empty Data just like a parse
            // failure.
            payload = result ?: Data()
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
        // Title wins over content, so title "  " with content " Sale " gives "[Sale]". When both
        // are blank, the digest is empty.
        val digestText = if (title.isNotEmpty()) title else content
        if (digestText.isEmpty()) {
            return ""
        }
        return "[$digestText]"
    }

    data class Data(
        @SerializedName(value = "title")
        val title: String = "",
        @SerializedName(value = "content")
        val content: String = "",
        @SerializedName(value = "jumpUrl")
        val jumpUrl: String = "",
        @SerializedName(value = "backgroundUrl")
        val backgroundUrl: String = "",
        @SerializedName(value = "button")
        val button: String = "",
        @SerializedName(value = "consultType")
        val consultType: Int = 0,
        @SerializedName(value = "buttonShowUserTypes")
        val buttonShowUserTypes: List<Int>? = null
    ) : Serializable
}
