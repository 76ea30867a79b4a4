/*
 * Declines a seat invitation through the voice-room kit. The promise waits on
 * SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object RejectSeatInvitationHandler : Function1<Promise, Unit>{
    override fun invoke(it: Promise) {
        NEVoiceRoomKit.instance.rejectSeatInvitation(SimpleNEVoiceRoomCallback(it))
    }
}
