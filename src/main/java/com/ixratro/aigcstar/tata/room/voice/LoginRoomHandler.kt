/*
 * Logs into the voice-room kit with the account and token that JS passes. Both are cast unchecked
 * to String, and the result reaches JS through SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object LoginRoomHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        NEVoiceRoomKit.instance.login(
            cast<String>(params["account"]), cast<String>(params["token"]), SimpleNEVoiceRoomCallback(
                promise
            )
        )
    }
}
