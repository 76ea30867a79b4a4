/*
 * Sends chat messages with the extra session and push settings added, and stores a per-message
 * like status in the message's local extension. It also builds the nested mention map that marks a
 * command as the whole message text.
 */
package com.ixtavan.tata.message.vision.util

import com.ixtavan.tata.library.utils.NetUtil
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage

object VisionMessageHelper {
    fun sendMessage(message: IMMessage, resend: Boolean) {
        if (!NetUtil.isConnected()) {
            // When offline, only the first attempt is saved locally as a failed message; a resend
            // skips this, so the same message is not stored twice. Either way the method returns
            // without sending.
            if (!resend) MessageHelper.saveFailMessageToLocal(message)
            return
        }
        // All three configuration steps run on the message before MessageSender takes it.
        MessageHelper.appendCustomConfigInSession(message)
        MessageHelper.appendTeamMemberPush(message)
        MessageHelper.appendPushConfig(message)
        MessageSender.getInstance().sendMessage(message, resend);
    }

    fun getLikeStatus(message: IMMessage) : Int {
        // Returns -1 when no status has been stored or the stored value is not an Int.
        val value = message.localExtension?.get("like_status")
        return if (value is Int) {
            value
        } else {
            -1
        }
    }

    fun setLikeStatus(likeStatus: Int, message: IMMessage) {
        val extension = mapOf("like_status" to likeStatus)
        setLocalExtension(message, extension)
    }

    private fun setLocalExtension(message: IMMessage, extension: Map<String, Any>) {
        // Merges the new keys into any existing local extension instead of replacing it, then
        // writes the message back through MsgService so the change is kept.
        val existingExtension = message.localExtension ?: mutableMapOf()
        existingExtension.putAll(extension)
        message.localExtension = existingExtension
        NIMClient.getService(MsgService::class.java).updateIMMessage(message)
    }

    /**
     * Replaces any existing "mention" key. For the command "/draw", the range is [0, 5], covering
     * the whole command string.
     */
    fun setCommand2MessageExtension(command: String, remoteExtension: MutableMap<String, Any>) {
        val payload = HashMap<String, Any>()
        val mentions = ArrayList<Any>()
        val commandInfo = HashMap<String, Any>()
        commandInfo["type"] = "command"
        commandInfo["account"] = command
        val range = ArrayList<Any>()
        range.add(0)
        range.add(command.length)
        commandInfo["range"] = range
        mentions.add(commandInfo)
        payload["mentions"] = mentions
        remoteExtension["mention"] = payload
    }
}
