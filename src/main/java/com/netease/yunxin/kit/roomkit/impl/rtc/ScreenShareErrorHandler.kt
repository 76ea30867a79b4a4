/*
 * Serves as the error callback for adding the screen-share sub stream: it logs the engine code and
 * message and forwards the same code, with a composed message, to the API callback.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.onResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class ScreenShareErrorHandler(
    private val eventCallback: ApiEventCallback<Unit>
) : (code: Int, msg: String?) -> Unit {
    override fun invoke(code: Int, msg: String?) {
        RoomLog.e("RtcControllerImpl", "add video sub stream error: code=$code, msg=$msg")
        eventCallback.onResult(code, "add video sub stream error: code=$code, msg=$msg")
    }
}
