/*
 * Turns incoming chatroom messages into room events and pushes them into a coroutine producer
 * channel without suspending. Only custom messages whose attachment string the factory parses into
 * an event are forwarded. The anti-spam and attachment-progress callbacks do nothing here.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.api.model.NEYidunAntiSpamRes
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomCustomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessageListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventFactory
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure

internal class ChatroomMessageEventListener(private val scope: ProducerScope<RoomEvent>) :
    IMChatroomMessageListener {
    override fun onReceiveIMChatroomMessage(
        chatroomId: String,
        messages: List<IMChatroomMessage>
    ) {
        // Messages that are not custom are skipped, and mapNotNull drops any attachment that
        // parses to null, so an empty list or unparsable payloads emit nothing.
        messages.filterIsInstance<IMChatroomCustomMessage>()
            .mapNotNull {
                RoomEventFactory.parseEventFromChatroomChannel(it.attachStr)
            }.forEach {
                RoomLog.i(
                    "RoomEventsRepository",
                    "receive chatroom channel room event: ${it::class.java.simpleName}"
                )
                // trySend is used because this callback is not a suspend function; if the channel
                // is full or closed, the event is dropped and only logged.
                scope.trySend(it).onFailure { e ->
                    RoomLog.i(
                        "RoomEventsRepository",
                        "send chatroom channel room event fail: ${e?.message}"
                    )
                }
            }
    }

    override fun onIMAntiSpamMessageIntercepted(
        messageUuid: String,
        antiSpamRes: NEYidunAntiSpamRes
    ) {
    }

    override fun onIMMessageAttachmentProgress(
        messageUuid: String,
        transferred: Long,
        total: Long
    ) {
    }
}
