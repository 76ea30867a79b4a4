/*
 * Takes raw passthrough strings through a plain one-argument function, parses each into a room
 * event, and offers it to the producer channel.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventFactory
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.onFailure

internal class PassthroughRoomEventHandler(private val scope: ProducerScope<RoomEvent>) :
   Function1<String, Unit> {
    override fun invoke(data: String) {
        val event = RoomEventFactory.parseEvent(data)
        if (event != null) {
            RoomLog.i(
                "RoomEventsRepository",
                "receive passthrough channel room event: ${event::class.java.simpleName}"
            )
            // A failed non-suspending send on a full or closed channel drops the event after
            // logging it, and a null parse is ignored silently.
            scope.trySend(event).onFailure {
                RoomLog.i(
                    "RoomEventsRepository",
                    "send passthrough channel room event fail: ${
                        it?.message
                    }"
                )
            }
        }
    }
}
