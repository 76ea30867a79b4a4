/*
 * Asks the room service to delete this member's subVideo stream with the given sequence, logs the
 * short form of the result and returns that result unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal suspend fun stopScreenShareStream(controller: RtcControllerImpl, sequence: Int): NEResult<Unit> {
    return controller.retrofitRoomService.deleteMemberStream(
        controller.roomUuid,
        controller.userUuid,
        "subVideo",
        sequence
    ).also {
        RoomLog.i("RtcControllerImpl", "stopLocalScreenShare: ${it.toShortString()}")
    }
}
