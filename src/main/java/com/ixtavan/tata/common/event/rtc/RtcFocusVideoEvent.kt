package com.ixtavan.tata.common.event.rtc

/**
 * 视频聚焦
 */
class RtcFocusVideoEvent(val roomId: Int, val imCode: String, val isFocus: Boolean) {

}
