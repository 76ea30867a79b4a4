/*
 * Registers proxyInstance as a voice room listener on NEVoiceRoomKit's shared instance, whatever
 * parameters are passed.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object AddVoiceRoomListenerHandler : Function1<Map<String, Any?>, Unit> {

    override fun invoke(it: Map<String, Any?>) {
        NEVoiceRoomKit.instance.addVoiceRoomListener(proxyInstance)
    }

}
