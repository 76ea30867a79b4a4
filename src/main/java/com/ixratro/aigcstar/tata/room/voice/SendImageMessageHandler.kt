/*
 * Sends an image message through the voice room kit for a call from JS, reading the message id,
 * image path and recipient ids from params.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object SendImageMessageHandler : Function2<Map<String, Any?>, Promise, Unit> {

    /**
     * Each key is cast without a check, so a missing or wrongly typed value surfaces only at the
     * kit call.
     */
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        // The promise is settled only through SimpleNEVoiceRoomCallback; nothing here resolves it
        // directly.
        NEVoiceRoomKit.instance.sendImageMessage(
            params["messageUuid"].cast<String>(),
            params["imagePath"].cast<String>(),
            params["userUuids"].cast(),
            SimpleNEVoiceRoomCallback(promise)
        )
    }

}
