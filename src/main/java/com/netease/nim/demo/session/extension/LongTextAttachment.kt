/*
 * Carries a long-text message attachment of custom type 63. parseData fills longTextData from the
 * incoming JSON through Gson, and packData turns it back into JSON through fastjson. getDigest
 * builds a preview from a localized label followed by the trimmed title.
 */
package com.netease.nim.demo.session.extension

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.google.gson.Gson

class LongTextAttachment : CustomAttachment(63) {
    /**
     * Must be assigned before packData or getDigest run; a payload that fails to parse gives empty data.
     */
    lateinit var longTextData: LongTextAttachmentData

    override fun parseData(data: JSONObject) {
        try {
            //将json数据转成LongTextData对象
            longTextData = Gson().fromJson<LongTextAttachmentData>(data.toJSONString(), LongTextAttachmentData::class.java)
            Blog.d("LongTextAttachment", "parseData: ${data.toJSONString()}" )
        } catch (e: Exception) {
            Log.e("LongTextAttachment", e.toString() )
            // Falls back to an all-default data object, so later packData and getDigest calls
            // still have a value to use.
            longTextData = LongTextAttachmentData()
        }
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(longTextData) as JSONObject
    }

    override fun getDigest(): String {
        return "[${AppConfig.getApplication().getString(R.string.message_long_text)}]" + longTextData.getTitleFormat()
    }
}
