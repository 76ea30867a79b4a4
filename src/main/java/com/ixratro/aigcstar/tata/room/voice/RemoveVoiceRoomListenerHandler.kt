/*
 * Detaches proxyInstance from the voice-room kit. There is no promise, so JS is told nothing about
 * the outcome.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object RemoveVoiceRoomListenerHandler : Function1<Map<String, Any?>, Unit> {
    override fun invoke(it: Map<String, Any?>) {
        NEVoiceRoomKit.instance.removeVoiceRoomListener(proxyInstance)

    }
}
