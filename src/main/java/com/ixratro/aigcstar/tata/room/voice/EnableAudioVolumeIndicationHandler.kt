/*
 * Turns the room's audio volume reports on or off at an interval and returns the kit's value
 * directly, with no promise.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object EnableAudioVolumeIndicationHandler : Function1<Map<String, Any?>, Any?> {

    override fun invoke(it: Map<String, Any?>): Any? {
        // interval may arrive as any Number, and toInt truncates it, so 200.0 becomes 200.
        return NEVoiceRoomKit.instance.enableAudioVolumeIndication(
            it["enable"].cast<Boolean>(),
            it["interval"].cast<Number>().toInt()
        )
    }

}
