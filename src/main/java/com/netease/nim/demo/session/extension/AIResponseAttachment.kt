/*
 * Carries a full AI reply inside a chat message. parseData rebuilds an AIResponse from the
 * fastjson payload through Gson, and packData converts it back. getDigest summarizes the reply by
 * its content text.
 */
package com.netease.nim.demo.session.extension

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson

class AIResponseAttachment : CustomAttachment(57) {
    var aiResponse = AIResponse()

    override fun parseData(data: JSONObject) {
        try {
            aiResponse = Gson().fromJson(data.toJSONString(), AIResponse::class.java)
            Blog.d(TAG, "parseData: ${data.toJSONString()}")
        } catch (e: Exception) {
            // Any parse failure is only logged; aiResponse keeps its earlier value, an empty
            // AIResponse unless it was set before.
            Log.e(TAG, e.toString())
        }
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(aiResponse) as JSONObject
    }

    override fun getDigest(): String {
        val text = aiResponse.content.text
        // Empty text yields the fixed placeholder, so a reply made only of cards or images still
        // shows a digest.
        return if (text.isEmpty()) "[智能助手消息]" else text
    }

    companion object {
        private const val TAG = "AIResponseAttachment"
    }
}
