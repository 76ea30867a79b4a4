/*
 * Converts messages into integer view types and those integers back into holders, using
 * NewMsgViewType ordinals as the shared key. getViewType chooses by message type and, for custom
 * messages, by attachment class. createViewHolder maps each ordinal to its holder class. Both
 * sides read the same enum at runtime, so they stay consistent even if entries are reordered.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.view.ViewGroup
import com.netease.nim.demo.session.extension.AIDayWorkAttachment
import com.netease.nim.demo.session.extension.AIResponseAttachment
import com.netease.nim.demo.session.extension.MarkdownAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

object NewMsgViewHolderFactory {

    fun createViewHolder(parent: ViewGroup, viewType: Int): NewMessageViewHolder {
        return when (viewType) {
            NewMsgViewType.Text.ordinal -> NewMsgTextViewHolder(parent)
            NewMsgViewType.AIResponse.ordinal -> NewMsgAIResponseViewHolder(parent)
            NewMsgViewType.AIDayWork.ordinal -> NewMsgAIDayWorkViewHolder(parent)
            NewMsgViewType.Tip.ordinal -> NewMsgTipViewHolder(parent)
            NewMsgViewType.Markdown.ordinal -> NewMsgMarkdownViewHolder(parent)
            else -> NewMsgUnknownViewHolder(parent)
        }
    }

    /**
     * Message types other than text, tip and custom, and custom messages with an unrecognised
     * attachment, all yield Unknown.
     */
    fun getViewType(message: IMMessage): Int {
        var msgViewType = NewMsgViewType.Unknown
        if (message.msgType == MsgTypeEnum.text) {
            msgViewType = NewMsgViewType.Text
        } else if (message.msgType == MsgTypeEnum.tip) {
            msgViewType = NewMsgViewType.Tip
        } else if (message.msgType == MsgTypeEnum.custom) {
            // The three checks are independent, so if an attachment matched more than one class,
            // the later check would win.
            if (message.attachment is AIResponseAttachment) {
                msgViewType = NewMsgViewType.AIResponse
            }
            if (message.attachment is AIDayWorkAttachment) {
                msgViewType = NewMsgViewType.AIDayWork
            }
            if (message.attachment is MarkdownAttachment) {
                msgViewType = NewMsgViewType.Markdown
            }
        }
        return msgViewType.ordinal
    }
}
