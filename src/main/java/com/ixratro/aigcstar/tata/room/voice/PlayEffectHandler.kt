/*
 * Plays a sound effect. The JS option map is turned into JSON and read back as the kit's effect
 * option type, and playback runs only when that read yields an object.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixratro.aigcstar.tata.utils.cast
import com.ixratro.aigcstar.tata.utils.gsonInstance
import com.ixratro.aigcstar.tata.utils.toJsonString
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomCreateAudioEffectOption

internal object PlayEffectHandler : Function1<Map<String, Any?>, Any?> {

    override fun invoke(it: Map<String, Any?>): Any? {
        it["option"]?.let { option ->
            val json = option.toJsonString()
            // Any Gson failure becomes null, so a missing or malformed option skips playback
            // without an error. The handler always returns an empty string.
            kotlin.runCatching {
                gsonInstance.fromJson(json, NEVoiceRoomCreateAudioEffectOption::class.java)
            }.getOrNull()
        }?.let { option ->
            NEVoiceRoomKit.instance.playEffect(
                it["effectId"].cast<Number>().toInt(),
                option
            )
        }
        return ""
    }

}
