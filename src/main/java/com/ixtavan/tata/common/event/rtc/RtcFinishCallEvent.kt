package com.ixtavan.tata.common.event.rtc

/**
 * 结束通话
 */
class RtcFinishCallEvent(val roomId: Int, val needExitRoom: Boolean = false,val isShowToast:Boolean = true) {
}
