/*
 * Asks the room service to set this member's subVideo stream value to 1 and returns the service
 * result unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.model.NEResult

internal suspend fun startScreenShareSubVideo(controller: RtcControllerImpl): NEResult<Unit> {
    return controller.retrofitRoomService.updateMemberStream(
        controller.roomUuid,
        controller.userUuid,
        "subVideo",
        mapOf("value" to 1)
    )
}
