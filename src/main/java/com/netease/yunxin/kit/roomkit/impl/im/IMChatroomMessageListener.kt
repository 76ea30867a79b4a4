/*
 * Receives chatroom message batches, attachment progress (transferred of total) and anti-spam
 * interceptions, the last two keyed by message UUID.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.model.NEYidunAntiSpamRes

interface IMChatroomMessageListener {
    fun onReceiveIMChatroomMessage(chatroomId: String, messages: List<IMChatroomMessage>)
    fun onIMMessageAttachmentProgress(messageUuid: String, transferred: Long, total: Long)
    fun onIMAntiSpamMessageIntercepted(messageUuid: String, antiSpamRes: NEYidunAntiSpamRes)
}
