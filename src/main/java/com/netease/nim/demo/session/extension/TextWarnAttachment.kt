/*
 * Carries a text with one wording for the sender and one for the other side; parseData fills Data
 * with Gson and packData turns it back into a fastjson object.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TextWarnAttachment : CustomAttachment(10003) {
    lateinit var data: Data

    /**
     * Reads data, so parseData or a direct assignment must run before this.
     */
    fun getText(isMe:Boolean):String{
        return if(isMe ) data.me else data.that
    }

    override fun parseData(data: JSONObject) {
        try {
            this.data = Gson().fromJson(data.toJSONString(), Data::class.java)
        }catch (e:Exception){}
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(this.data) as JSONObject
    }

    override fun getDigest(): String {
        return data.that
    }

    data class Data (
        @SerializedName("that") val that:String = "",
        @SerializedName("me") val me:String = ""
    ) : Serializable
}
