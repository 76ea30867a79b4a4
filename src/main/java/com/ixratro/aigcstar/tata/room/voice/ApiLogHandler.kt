/*
 * Writes the params' "log" value, cast to a String, to VoiceRoomLog's API log.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

object ApiLogHandler : ((Map<String, Any?>) -> Unit) {
    override fun invoke(it: Map<String, Any?>) {
        VoiceRoomLog.logApi(it["log"].cast<String>())
    }
}
