/*
 * Runs after the sub video stream is added. It cancels the controller's screen-share mute state
 * sync job, starts screen capture through the repository and reports the outcome to the API
 * callback. A nonzero capture result is reported as an error, and capture is then stopped.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import android.content.Intent
import android.media.projection.MediaProjection
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.onResult
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.successWith
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class ScreenShareStartAction(
    private val controller: RtcControllerImpl,
    private val neRtcScreenConfig: NERtcScreenConfig,
    private val screenShareResultData: Intent?,
    private val mediaProjectionCallback: MediaProjection.Callback,
    private val eventCallback: ApiEventCallback<Unit>
) : () -> Unit {
    override fun invoke() {
        RoomLog.i("RtcControllerImpl", "add video sub stream success")
        // The sync job is cancelled before capture starts, so it stays cancelled whether capture
        // then succeeds or fails.
        controller.cancelSyncScreenShareMuteStateJob()

        val result = controller.rtcRepository.startScreenCapture(
            neRtcScreenConfig, screenShareResultData, mediaProjectionCallback
        )
        RoomLog.i("RtcControllerImpl", "startScreenCaptureInner: config=$neRtcScreenConfig, result=$result")
        // Only zero counts as success. For example, a result of 5 reaches the callback as code 5,
        // and only after that is stopScreenCapture called.
        if (result == 0) {
            eventCallback.successWith(Unit)
        } else {
            eventCallback.onResult(result, "engine start screen share error")
            controller.rtcRepository.stopScreenCapture()
        }
    }
}
