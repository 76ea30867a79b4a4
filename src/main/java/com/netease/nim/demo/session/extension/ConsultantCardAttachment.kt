/*
 * Carries one text string as a custom message attachment. parseData takes the "content" key from
 * the incoming JSON, packData writes it back under the same key, and getDigest shows it in the
 * list. The nested Data type declares counselor profile fields with Gson names. Neither parse nor
 * pack fills or writes it, so data is null after a successful parse.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSONObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ConsultantCardAttachment : CustomAttachment(10006) {

    var data: Data? = null
    /**
     * Starts empty, so getDigest and packData give "" rather than null before any parse.
     */
    var content = ""

    override fun parseData(data: JSONObject) {
        try {
            // fastjson's getString returns null when the key is absent, and the next line maps
            // that to "". A payload without "content" therefore gives an empty digest, not an
            // exception.
            val content = data.getString("content")
            this.content = content ?: ""
            this.data = null
        } catch (e: Exception) {
            // Only content is reset on this path. data keeps whatever value it held before the
            // call.
            this.content = ""
        }
    }

    override fun packData(): JSONObject {
        // A fresh object holding the single key "content". For example, content "hi" packs to
        // {"content":"hi"}, which parseData reads back as the same string.
        val data = JSONObject()
        data["content"] = content
        return data
    }

    /**
     * 该自定义消息在消息列表页给出的内容
     */
    override fun getDigest(): String = content

    data class Data(
        @SerializedName("avatar")
        val avatar: String = "",
        @SerializedName("nickname")
        val nickname: String = "",
        @SerializedName("counselorLevelType")
        val counselorLevelType: Int = 0,
        @SerializedName("counselorLevelName")
        val counselorLevelName: String = "",
        @SerializedName("levelIcon")
        val levelIcon: String = "",
        @SerializedName("levelNamePic")
        val levelNamePic: String = "",
        @SerializedName("levelNameCounselorPic")
        val levelNameCounselorPic: String = "",
        @SerializedName("skills")
        val skills: List<String> = listOf(),
        @SerializedName("fields")
        val fields: List<String> = listOf(),
        @SerializedName("durationEmployment")
        val durationEmployment: Int = 0,
        @SerializedName("mbti")
        val mbti: String = "",
        @SerializedName("mockServiceDuration")
        val mockServiceDuration: Int = 0,
        @SerializedName("gender")
        val gender: Int = 0,
        @SerializedName("constellation")
        val constellation: String = "",
        @SerializedName("score")
        val score: Double = 0.0,
        @SerializedName("fansNum")
        val fansNum: Int = 0,
        @SerializedName("linkSeconds")
        val linkSeconds: Int = 0,
        @SerializedName("linkTimes")
        val linkTimes: Int = 0,
        @SerializedName("resignationContent")
        val resignationContent: String = "",
        @SerializedName("counselorUserId")
        val counselorUserId: String = "",
    ): Serializable
}
