/*
 * Asks the repository for room events, or a snapshot, starting one past the room's current
 * sequence.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventsOrSnapshotResult

suspend fun snapshotOrEvents(
  roomContext: RoomContextImpl,
  trigger: Int?
): NEResult<RoomEventsOrSnapshotResult> {
  // With curSequence 10, the start is 11. A null trigger is replaced by latestSequence.
  return roomContext.roomRepository.fetchRoomSnapshotIncremental(
    roomContext.roomUuid,
    roomContext.curSequence + 1,
    trigger ?: roomContext.latestSequence
  )
}
