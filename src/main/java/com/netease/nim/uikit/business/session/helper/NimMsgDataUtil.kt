package com.netease.nim.uikit.business.session.helper

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.vo.NimMsgDataLocalFormat
import com.ixtavan.tata.message.data.vo.NimMsgDataServerFormat
import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlin.jvm.JvmStatic

class NimMsgDataUtil() {
    val gson: Gson = Gson()

    companion object {
        private const val TAG = "NimMsgDataUtil"

        /**
         *  懒加载单例
         */
        @JvmStatic
        val instance: NimMsgDataUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { NimMsgDataUtil() }
    }

    /**
     * 将json格式字符串 转化为  NIM格式IMMessage
     */
    fun convertJsonStrToMsg(jsonStr: String): IMMessage? {
        // Malformed JSON returns null, not an exception.
        val serverFormat: NimMsgDataServerFormat = try {
            gson.fromJson(jsonStr, NimMsgDataServerFormat::class.java)
        } catch (e: JsonSyntaxException) {
            Blog.e(TAG, "convertJsonStrToMsg exception $e")
            e.printStackTrace()
            return null
        }
        val format = NimMsgDataLocalFormat().apply {
            // Any scene other than exactly "p2p" is mapped to Team.
            toType = (if (serverFormat.scene == "p2p") {
                SessionTypeEnum.P2P
            }else{
                SessionTypeEnum.Team
            }).value
            toAccount = serverFormat.sessionId
            fromAccount = serverFormat.from
            time = serverFormat.time
            type = serverFormat.type
            body = serverFormat.text
            attach = serverFormat.messageContent
            msgid_client = serverFormat.idClient
            msgid_server = serverFormat.idServer
            ext = serverFormat.getCustomSafe()
        }
        // The server fields are copied into the local layout and rebuilt by the SDK. A null from
        // createFromJson throws here rather than returning null.
        return MessageBuilder.createFromJson(gson.toJson(format))!!.apply {
            // Direction is derived here because the server format carries none.
            direct = getDirect(this)
        }
    }

    /**
     * 将nim格式消息 转化为  json格式字符串
     */
    fun convertMsgToJsonStr(msg: IMMessage): String {
        return gson.toJson(
            NimMsgDataServerFormat(
            scene = getScene(msg),
            sessionId = msg.sessionId,
            from = msg.fromAccount,
            time = msg.time,
            type = msg.msgType.value,
            text = getText(msg),
            messageContent = getAttach(msg),
            idClient = msg.uuid,
            idServer = "${msg.serverId}",
            custom = JsonPrimitive(getCustom(msg))
        ))
    }

    private fun getDirect(nimMsg: IMMessage): MsgDirectionEnum? {
        // Only messages from the current account are Out; everything else, including a null
        // sender, is In.
        return if (nimMsg.fromAccount == UserInfoHelper.getMyAccount()) {
            MsgDirectionEnum.Out
        } else {
            MsgDirectionEnum.In
        }
    }

    private fun getCustom(msg: IMMessage): String {
        val result: String?
        val ext = msg.remoteExtension
        result = if (ext != null) {
            JSON.toJSONString(ext)
        } else {
            ""
        }
        return result
    }

    private fun getText(msg: IMMessage): String {
        return if (!TextUtils.isEmpty(msg.content)) msg.content else ""
    }

    private fun getScene(msg: IMMessage): String {
        return if (SessionTypeEnum.P2P == msg.sessionType) "p2p" else "team"
    }

    /**
     * The attach string is read back from the SDK's own JSON of the message. Any failure yields
     * "".
     */
    private fun getAttach(msg: IMMessage): String {
        try {
            return gson.fromJson(
                MessageBuilder.convertMessageToJson(msg),
                NimMsgDataLocalFormat::class.java
            ).attach
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return  ""
    }


}
