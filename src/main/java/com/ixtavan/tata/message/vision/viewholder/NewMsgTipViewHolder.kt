/*
 * Renders a tip or notification row. The text is the message content, or if that is empty, a
 * String stored under "content" in the remote extension, or otherwise a fixed fallback literal.
 * For revoked messages that have an "originalContent" local extension, a re-edit label is
 * appended. The result is rendered with emoji and tag spans, and the time label comes from the
 * base class.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.ViewGroup
import android.widget.TextView
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.model.IMMessage

class NewMsgTipViewHolder(parent: ViewGroup) :
    NewMessageViewHolder(parent, R.layout.message_vision_item_tip_layout) {

    private val messageTip = itemView.findViewById<TextView>(R.id.messageTip)
    private val messageTime = itemView.findViewById<TextView>(R.id.messageTime)

    override fun bindData(messageList: List<IMMessage>, position: Int) {
        setText(messageList[position])
        setMessageTime(messageTime, messageList, position)
    }

    fun setText(message: IMMessage) {
        val text = if (!TextUtils.isEmpty(message.content)) {
            message.content
        } else if (message.remoteExtension != null && !message.remoteExtension.isEmpty() && message.remoteExtension["content"] is String) {
            message.remoteExtension["content"] as String
        } else {
            "未知通知提醒"
        }
        handleTextNotification(text, message)
    }

    private fun handleTextNotification(
        content: String,
        msg: IMMessage,
    ) {
        var content = content
        // The re-edit label is added only for revoked messages that kept their original content.
        if (MessageHelper.isRevokeMessage(msg)) {
            val revokeExtension = msg.localExtension
            if (revokeExtension!!["originalContent"] != null) {
                content += " " + AppConfig.getApplication().resources.getString(R.string.re_edit)
            }
        }
        MoonUtil.identifyFaceExpressionAndATags(
            AppConfig.getApplication(),
            messageTip,
            content,
            ImageSpan.ALIGN_BOTTOM,
            true
        )
        // This lets the tag and link spans produced above receive taps.
        messageTip.movementMethod = LinkMovementMethod.getInstance()
    }
}
