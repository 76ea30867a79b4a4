/*
 * Turns received custom session messages into SessionCustomMessageEvents on a producer channel. It
 * keeps only IMCustomSessionP2PMessage items and copies their session id, type, message id,
 * attachment and time. Because it has the function type that observeReceiveSessionData expects, it
 * can be registered there directly.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.impl.model.SessionCustomMessageEvent
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.channels.ProducerScope

private const val LOG_TAG = "IMEventsRepository"

internal class SessionEventsHandler(private val scope: ProducerScope<SessionCustomMessageEvent>)
    : (List<IMCustomSessionMessage>) -> Unit {
    override fun invoke(data: List<IMCustomSessionMessage>) {
        data.filterIsInstance<IMCustomSessionP2PMessage>()
            .map { SessionCustomMessageEvent(it.sessionId, it.sessionType,
                it.messageId, it.attachment, it.time) }
            .forEach {
                RoomLog.i(LOG_TAG, "receive chatroom channel room event: ${it::class.java.simpleName}")
                // trySend never suspends; if the channel is full or closed the send fails, and the
                // event is logged and dropped.
                scope.trySend(it).let { result ->
                    if (result.isFailure) {
                        RoomLog.i(
                            LOG_TAG,
                            "send chatroom channel room event fail: ${
                                result.exceptionOrNull()?.message
                            }"
                        )
                    }
                }
            }
    }
}
