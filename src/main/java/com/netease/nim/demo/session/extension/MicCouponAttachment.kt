/*
 * Carries a mic coupon message payload of custom attachment type 10005. Its JSON is decoded into
 * Data with Gson and encoded back with fastjson. parseData must run and succeed before packData or
 * getDigest, because both read the lateinit data field.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MicCouponAttachment : CustomAttachment(10005) {

    data class ContentItem(
        @SerializedName("title") val title: String,
        @SerializedName("content") val content: String,
        @SerializedName("icon") val icon: String?
    ): Serializable

    data class Data(
        @SerializedName("title") val title: String,
        @SerializedName("subTitle") val subTitle: String,
        @SerializedName("couponName") val couponName: String,
        @SerializedName("price") val price: Int,
        @SerializedName("priceText") val priceText: String,
        @SerializedName("isAllowExchange") val isAllowExchange: Boolean,
        @SerializedName("rightType") val rightType: Int,
        @SerializedName("contentList") val contentList: List<ContentItem>
    ): Serializable

    lateinit var data: MicCouponAttachment.Data

    override fun parseData(data: JSONObject) {
        try {
            // The exception is swallowed, so malformed JSON leaves data unset and later reads of
            // it throw.
            this.data = Gson().fromJson(data.toJSONString(), MicCouponAttachment.Data::class.java)
        } catch (e: Exception) {
        }
    }

    override fun packData(): JSONObject {
        // Maps Data through fastjson's bean conversion; the cast expects an object result.
        return JSON.toJSON(data) as JSONObject
    }

    /**
     * The message preview is just the coupon title.
     */
    override fun getDigest(): String {
        return data.title
    }
}
