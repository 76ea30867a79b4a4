/*
 * Carries a flower mall merchandise card as a custom attachment of type 62: parseData reads
 * received JSON into flowerMallData with Gson, packData writes it back with fastjson, and
 * getDigest builds a preview.
 */
package com.netease.nim.demo.session.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.google.gson.Gson

class FlowerMallAttachment : CustomAttachment(62) {

    /**
     * Must be set by parseData before packData or getDigest run, or lateinit access throws.
     */
    lateinit var flowerMallData: FlowerMallAttachmentData

    override fun parseData(data: JSONObject) {
        try {
            // On failure the error is logged and flowerMallData falls back to an empty
            // FlowerMallAttachmentData.
            flowerMallData = Gson().fromJson(data.toJSONString(), FlowerMallAttachmentData::class.java)
            Blog.d("FlowerMallAttachment", "parseData: ${data.toJSONString()}")
        } catch (e: Exception) {
            Blog.e("FlowerMallAttachment", e.toString())
            flowerMallData = FlowerMallAttachmentData()
        }

    }

    override fun packData(): JSONObject? {
        return JSON.toJSON(flowerMallData) as JSONObject
    }

    override fun getDigest(): String {
        // The bracketed label comes first, then the description; an empty description leaves just
        // the label.
        return "[" + AppConfig.getApplication().getString(R.string.message_flower_mall) + "]" + flowerMallData.merchandiseDesc
    }

}
