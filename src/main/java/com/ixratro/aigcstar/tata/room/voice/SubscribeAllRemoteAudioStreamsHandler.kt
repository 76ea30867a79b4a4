/*
 * Turns reception of all remote audio streams on or off from a JS boolean. Nothing is returned, so
 * JS gets no confirmation.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object SubscribeAllRemoteAudioStreamsHandler : Function1<Map<String, Any?>, Unit> {
    override fun invoke(params: Map<String, Any?>) {
        val subscribe = params["subscribe"].cast<Boolean>()
        NEVoiceRoomKit.instance.subscribeAllRemoteAudioStreamsparams(subscribe)
    }
}
