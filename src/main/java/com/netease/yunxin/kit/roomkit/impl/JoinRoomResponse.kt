/*
 * Groups the results gathered when joining a room. The first snapshot is optional and defaults to
 * null.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult

internal data class JoinRoomResponse(
  val templateResult: RoomTemplateResult,
  val firstSnapshotResult: RoomSnapshotResult? = null,
  val joinResult: JoinRoomResult
)
