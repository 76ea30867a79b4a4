/*
 * Carries a day-work AI payload inside a chat message. parseData turns the incoming fastjson
 * object into an AIDayWork by re-reading its JSON text with Gson. packData turns the stored value
 * back into a fastjson object, and getDigest builds a one-line summary from the content text.
 */
package com.netease.nim.demo.session.extension

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson

class AIDayWorkAttachment : CustomAttachment(58) {
    var mAIDayWork = AIDayWork()

    override fun parseData(data: JSONObject) {
        try {
            mAIDayWork = Gson().fromJson(data.toJSONString(), AIDayWork::class.java)
            Blog.d(TAG, "parseData: ${data.toJSONString()}")
        } catch (e: Exception) {
            // On a parse error only a log line is written, and mAIDayWork keeps its earlier value,
            // an empty AIDayWork unless it was set before.
            Log.e(TAG, e.toString())
        }
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(mAIDayWork) as JSONObject
    }

    override fun getDigest(): String {
        val text = mAIDayWork.content.text
        // Empty text, including the default, yields the fixed bracketed placeholder instead.
        return if (text.isEmpty()) "[智能助手消息]" else text
    }

    companion object {
        private const val TAG = "AIDayWorkAttachment"
    }
}
