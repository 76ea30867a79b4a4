/*
 * Carries a welcome card as a custom attachment of type 10001. parseData maps the incoming
 * fastjson object onto Data with Gson, packData converts Data back with fastjson, and getDigest
 * returns its title. Data is only set by parseData or by assignment, so one of them must run
 * before packing or digesting.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CardWelcome1Attachment : CustomAttachment(10001) {

    /**
     * Gson reads the SerializedName keys, but fastjson packs by property name, so each key must
     * stay equal to its property name to round-trip.
     */
    data class Data(
        @SerializedName("title")
        val title: String = "",
        @SerializedName("content")
        val content: String = "",
        @SerializedName("backgroundUrl")
        val backgroundUrl: String = "",
        @SerializedName("liveId")
        val liveId: String = "",
        @SerializedName("liveRtcId")
        val liveRtcId: String = ""
    ):Serializable

    data class Params(
        @SerializedName("consultType")
        val consultType:Int = 0,
        @SerializedName("consultIcon")
        val consultIcon: String = "",
        @SerializedName("consultTypeName")
        val consultTypeName: String = "",
        @SerializedName("content")
        val content: String = "",
        @SerializedName("jumpUrl")
        val jumpUrl:String =""
    ):Serializable

    /**
     * Reading this before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var data: Data

    override fun parseData(data: JSONObject) {
        try {
            // On failure data falls back to an empty Data.
            this.data = Gson().fromJson(data.toJSONString(), Data::class.java)
        }catch (e:Exception){
            // malformed payloads are ignored
            this.data = Data()
        }
    }

    override fun packData(): JSONObject {
        // A data class converts to a JSON object here, which makes the cast hold.
        return JSON.toJSON(data) as JSONObject
    }

    override fun getDigest(): String {
        return data.title
    }
}
