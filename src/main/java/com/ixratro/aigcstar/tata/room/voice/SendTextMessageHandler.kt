/*
 * Sends the JS content string as a text message in the voice room. The send result settles the
 * promise through SimpleNEVoiceRoomCallback, not through this handler.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object SendTextMessageHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        val content = params["content"].cast<String>()
        NEVoiceRoomKit.instance.sendTextMessage(content, SimpleNEVoiceRoomCallback(promise))

    }
}
