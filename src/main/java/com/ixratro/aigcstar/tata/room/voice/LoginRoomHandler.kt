package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.case
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

/**
 * Logs in to the voice room kit with the "account" and "token" values from params.
 */
internal object LoginRoomHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        // SimpleNEVoiceRoomCallback settles the promise when the login finishes.
        NEVoiceRoomKit.instance.login(
            case<String>(params["account"]), case<String>(params["token"]), SimpleNEVoiceRoomCallback(
                promise
            )
        )
    }
}
