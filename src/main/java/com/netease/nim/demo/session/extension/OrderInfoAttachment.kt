/*
 * Carries an order record inside a custom chat message under type code 9999. Incoming JSON is
 * turned back into text and read by Gson into Data. Outgoing JSON is built by fastjson from the
 * same Data object. The digest shows the order's description, so data must be set by parseData or
 * by assignment before packData or getDigest runs.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OrderInfoAttachment : CustomAttachment(9999) {

    lateinit var data : Data

    override fun parseData(data: JSONObject) {
        try {
            // Any parse exception is swallowed, so on bad input data stays unset and a later
            // access to it throws.
            this.data = Gson().fromJson(data.toJSONString(), Data::class.java)
        } catch (e: Exception) {
        }
    }

    override fun packData(): com.alibaba.fastjson.JSONObject? {
        // Keys come from fastjson's getter naming, not from the Gson annotations that parseData
        // reads.
        return JSON.toJSON(data) as com.alibaba.fastjson.JSONObject
    }

    override fun getDigest(): String {
        return data.description
    }

    /**
     * Gson fills these fields reflectively, so a missing key can leave a non-null String field
     * null.
     */
    data class Data (
        @SerializedName("orderType")
        val orderType: Int,
        @SerializedName("type")
        val type: String,
        @SerializedName("description")
        val description : String,
        @SerializedName("price")
        val price : Double,
        @SerializedName("paymentTime")
        val paymentTime : String,
        @SerializedName("paymentMethod")
        val paymentMethod : String,
        @SerializedName("payType")
        val payType : String,
        @SerializedName("coinIcon")
        val coinIcon : String?,
        @SerializedName("questionStatus")
        val questionStatus : Int,
        @SerializedName("questionId")
        val questionId : String?,
        @SerializedName("isEvaluated")
        val isEvaluated : Int,
        @SerializedName("showEvaluate")
        val showEvaluate : Int,
        @SerializedName("liveId")
        val liveId : String,
        @SerializedName("liveMicrophoneId")
        val liveMicrophoneId : String,
        @SerializedName("counselorUserId")
        val counselorUserId : String,
        @SerializedName("outTradeNo")
        val outTradeNo : String
    ) : Serializable

}
