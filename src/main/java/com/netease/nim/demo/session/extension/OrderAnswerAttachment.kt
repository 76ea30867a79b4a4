/*
 * Wraps OrderAnswerData as a custom message attachment: parseData fills it from incoming JSON
 * through Gson, packData turns it back into a fastjson JSONObject, and getDigest shows its title.
 */
package com.netease.nim.demo.session.extension

import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson

class OrderAnswerAttachment : CustomAttachment(10004) {
    /**
     * packData and getDigest read this field, so it must be set first; reading an unassigned
     * lateinit throws.
     */
    lateinit var orderAnswerData: OrderAnswerData

    override fun parseData(data: JSONObject) {
        try {
            // Gson reads the text form of the fastjson object, so the @SerializedName keys decide
            // the mapping.
            orderAnswerData = Gson().fromJson(
                data.toJSONString(), OrderAnswerData::class.java
            )
        } catch (e: Exception) {
            // On a parse failure the error is only logged, and orderAnswerData keeps whatever
            // value it had, or stays unassigned.
            Log.e("OrderAnswerAttachment", e.toString())
        }
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(orderAnswerData) as JSONObject
    }

    override fun getDigest(): String {
        return orderAnswerData.title
    }
}
