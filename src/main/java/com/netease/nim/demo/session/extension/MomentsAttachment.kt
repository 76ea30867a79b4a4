/*
 * Wraps a moments share message of custom attachment type 60. parseData fills momentsAttachment
 * through Gson and logs the raw JSON, packData serializes it back with fastjson, and getDigest
 * builds preview text from it. A parse failure is only logged, which leaves the lateinit field
 * unset for any later call.
 */
package com.netease.nim.demo.session.extension

import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.google.gson.Gson
import com.netease.nim.demo.DemoCache

class MomentsAttachment : CustomAttachment(60) {
    lateinit var momentsAttachment: MomentsAttachmentList

    override fun parseData(data: JSONObject) {
        try {
            momentsAttachment = Gson().fromJson(
                data.toJSONString(),
                MomentsAttachmentList::class.java
            )
            Blog.d("MomentsAttachment", "parseData: " + data.toJSONString())
        } catch (e: Exception) {
            Log.e("MomentsAttachment", e.toString())
        }
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(momentsAttachment) as JSONObject
    }

    override fun getDigest(): String {
        return getContent()
    }

    fun getContent(): String {
        // The colon part appears only for non-empty content, so an empty post gives just the label
        // and title; for example, name A and content hi give [label]A的动态：hi.
        val content =
            if (momentsAttachment.momentContent.isNotEmpty()) "：${momentsAttachment.momentContent}" else ""
        return "[${DemoCache.getContext().getString(R.string.message_moments)}]${getMsgTitle()}${content}"
    }

    fun getMsgTitle(): String {
        return "${momentsAttachment.name}的动态"
    }
}
