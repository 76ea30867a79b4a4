/*
 * Wraps a title and a list of questions as a custom message attachment. parseData fills data from
 * the incoming JSON through Gson, packData turns it back into a fastjson JSONObject, and getDigest
 * shows the title. parseData has to run first, because reading the lateinit data before then
 * throws.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.common.utils.CardWelcome2QuestionsResponse
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CardWelcome2Attachment : CustomAttachment(10002) {

    lateinit var data: Data

    override fun parseData(data: JSONObject) {
        /**
         * 此方法应该只关心输入参数data是如何解析的，也就是输入参数是什么。对应packData函数，packData是拼装 成消息体中的attach字段。
         */
        try {
            // 将JSON字符串解析为Data对象
            val data = Gson().fromJson(data.toJSONString(), Data::class.java)
            // Set after a successful parse; if Gson throws, data falls back to an empty Data,
            // so getDigest and packData can still be called.
            this.data = data
        } catch (e: Exception) {
            this.data = Data()
        }
    }

    override fun packData(): JSONObject {
        /**
         * 此方法应该只拼装data中的内容，除此之外不要做其他逻辑。此字段需要注意。
         */
        return JSON.toJSON(data) as JSONObject
    }

    /**
     * 该自定义消息在消息列表页给出的内容
     */
    override fun getDigest(): String = data.title

    /**
     * Every parameter has a default, so Kotlin also emits a no-arg constructor. Gson builds
     * through it, and keys missing from the JSON keep "" or an empty list rather than null.
     */
    data class Data(
        @SerializedName("questions")
        val questions: List<CardWelcome2QuestionsResponse.Question> = listOf(),
        @SerializedName("title")
        val title: String = ""
    ): Serializable

    data class Params(
        @SerializedName("consultType")
        val consultType: Int = 0,
        @SerializedName("questionConfigId")
        val questionConfigId: String = "",
        @SerializedName("consultTypeDescription")
        val consultTypeDescription: String = "",
        @SerializedName("content")
        val content: String = "",
        @SerializedName("consultTypeUrl")
        val consultTypeUrl: String = "",
    ): Serializable
}
