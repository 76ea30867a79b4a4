/*
 * Carries an AI note inside a chat message. parseData decodes the fastjson payload into
 * AINoteAttachmentData through Gson, and packData and getDigest both read that field back, so
 * parseData has to run before either of them.
 */
package com.netease.nim.demo.session.extension

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.google.gson.Gson

class AINoteAttachment : CustomAttachment(61) {
    /**
     * Set by parseData, to empty data when the payload fails to parse; packData and getDigest
     * throw before that.
     */
    lateinit var aiNoteData: AINoteAttachmentData

    override fun parseData(data: JSONObject) {
        try {
            aiNoteData = Gson().fromJson(data.toJSONString(), AINoteAttachmentData::class.java)
            Blog.d(TAG, "parseData: ${data.toJSONString()}")
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            // Falling back to empty data keeps aiNoteData initialized, so later calls still work
            // and the digest shows the default note title.
            aiNoteData = AINoteAttachmentData()
        }
    }

    override fun packData(): JSONObject {
        // The stored note data is converted to a fastjson object with the same field names it was
        // read from.
        return JSON.toJSON(aiNoteData) as JSONObject
    }

    override fun getDigest(): String {
        val titleWithDefault = aiNoteData.titleWithDefault
        // The digest is the bracketed localized label followed by titleWithDefault, so an empty
        // title gives the label followed by the default note name.
        return "[${AppConfig.getApplication().getString(R.string.message_ai_note)}]${titleWithDefault}"
    }

    companion object {
        private const val TAG = "AINoteAttachment"
    }
}
