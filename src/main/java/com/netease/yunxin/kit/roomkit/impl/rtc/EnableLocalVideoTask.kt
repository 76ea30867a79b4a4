/*
 * Switches the main-channel local video on or off through the controller, then turns the
 * controller's pending RTC error into a result code, which is logged and returned.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class EnableLocalVideoTask(private val enable: Boolean, private val controller: RtcControllerImpl) : () -> Int {

    override fun invoke(): Int {
        if (enable) {
            controller.enableMainChannelLocalVideo()
        } else {
            controller.disableMainChannelLocalVideo()
        }
        val result = controller.handleResult(controller.getAndClearRtcError())
        RoomLog.api("RtcControllerImpl", "enableLocalVideo: enable=$enable, result=$result")
        return result
    }
}
