/*
 * Logs out of NEVoiceRoomKit and settles the given promise through SimpleNEVoiceRoomCallback, on
 * success or on failure.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

object LogoutAction : ((Promise) -> Unit) {
    override fun invoke(it: Promise) {
        NEVoiceRoomKit.instance.logout(SimpleNEVoiceRoomCallback(it))
    }
}
