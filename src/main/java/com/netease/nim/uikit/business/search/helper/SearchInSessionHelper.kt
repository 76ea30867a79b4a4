/*
 * Turns the raw JSON in a search hit's originalInformation into display models: moment text and
 * avatar, plus AI note, flower mall and long-text attachments parsed with Gson. Each parser starts
 * from a default-constructed object and returns it unchanged when parsing throws, so a bad payload
 * yields empty data instead of an exception. The title helpers only put a bracketed label in front
 * of the message text. goToMomentsDetails reads the moment number from the same JSON and passes it
 * to FlutterSkip to open the details page.
 */
package com.netease.nim.uikit.business.search.helper

import android.content.Context

import com.ixtavan.tata.common.flutter.FlutterSkip
import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.netease.nim.demo.session.extension.AINoteAttachmentData
import com.netease.nim.demo.session.extension.FlowerMallAttachmentData
import com.netease.nim.demo.session.extension.LongTextAttachmentData
import com.netease.nim.uikit.business.search.data.ChattingMessage
import com.netease.nim.uikit.business.search.data.LinkItem

import org.json.JSONException
import org.json.JSONObject

object SearchInSessionHelper {
    private const val TAG = "SearchInSessionHelper"

    /**
     * 解析伙伴圈动态信息
     */
    fun parseMomentsMsg(msg: ChattingMessage): MomentData {
        // Both keys are read before either field is set, so if either key is missing, content and
        // avatar both stay empty.
        val data = MomentData()
        try {
            val jsonObj = JSONObject(msg.originalInformation)
            val userName = jsonObj.getString("name")
            val avatarUrl = jsonObj.getString("avatar")
            // Example: name "A" and message "hello" give "[伙伴圈]A的动态：hello".
            val content = String.format("[伙伴圈]%s的动态：%s", userName, msg.message)
            data.content = content
            data.avatar = avatarUrl
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return data
    }

    /**
     * 解析随手记
     */
    fun parseAINoteMsg(msg: ChattingMessage): AINoteAttachmentData {
        var data: AINoteAttachmentData = AINoteAttachmentData()
        try {
            // Only JsonParseException is caught; on malformed JSON, the default object created
            // above is returned.
            data = Gson().fromJson(msg.originalInformation, AINoteAttachmentData::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return data
    }

    /**
     * Only joins the label and the message, e.g. message "plan" gives "[随手记]plan"; nothing is
     * escaped or marked.
     */
    fun getAINoteTitleHighLight(msg: ChattingMessage): String {
        val prefix = "[随手记]"
        return prefix + msg.message
    }

    /**
     * 跳转伙伴圈动态详情
     */
    fun goToMomentsDetails(
        context: Context,
        item: LinkItem
    ) {
        try {
            val jsonObj = JSONObject(item.chattingMsg.originalInformation)
            // getString throws JSONException if momentNumber is absent, so navigation is skipped
            // and the failure is logged.
            val code = jsonObj.getString("momentNumber")
            FlutterSkip.instance.goToMomentsDetails(context, code)
        } catch (e: JSONException) {
            e.printStackTrace()
            Blog.e(TAG, "FlutterSkip failed")
        }
    }

    /**
     * 解析红花商城消息
     */
    fun parseFlowerMallMsg(msg: ChattingMessage): FlowerMallAttachmentData {
        // Kept as the result if the Gson parse below throws.
        var data: FlowerMallAttachmentData = FlowerMallAttachmentData()
        try {
            data = Gson().fromJson(msg.originalInformation, FlowerMallAttachmentData::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return data
    }

    /**
     * Same pattern as the AI note title, with the "[红花商城]" label.
     */
    fun getFlowerMallTitleHighLight(msg: ChattingMessage): String {
        val prefix = "[红花商城]"
        return prefix + msg.message
    }

    /**
     * 解析会话长文
     */
    fun parseLongTextMsg(msg: ChattingMessage): LongTextAttachmentData {
        // Kept as the result if the Gson parse below throws.
        var data: LongTextAttachmentData = LongTextAttachmentData()
        try {
            data = Gson().fromJson(msg.originalInformation, LongTextAttachmentData::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        }

        return data
    }

    /**
     * Same pattern as the other title helpers, with the "[会话长文]" label.
     */
    fun getLongTextTitleHighLight(msg: ChattingMessage): String {
        val prefix = "[会话长文]"
        return prefix + msg.message
    }
}
