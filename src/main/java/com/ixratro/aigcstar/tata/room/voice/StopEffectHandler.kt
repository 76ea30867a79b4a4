/*
 * Stops the effect with the given id and returns that id, so 5.0 from JS stops effect 5 and
 * answers 5.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object StopEffectHandler : Function1<Map<String, Any?>, Any?> {

    override fun invoke(it: Map<String, Any?>): Any? {
        val effectId = it["effectId"].cast<Number>().toInt()
        NEVoiceRoomKit.instance.stopEffect(effectId)
        return effectId
    }

}
