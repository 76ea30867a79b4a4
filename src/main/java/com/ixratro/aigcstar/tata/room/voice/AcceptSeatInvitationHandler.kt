/*
 * Accepts a pending seat invitation in the voice room; the kit's answer goes to the promise
 * through SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object AcceptSeatInvitationHandler : Function1<Promise, Unit>{
    override fun invoke(it: Promise) {
        NEVoiceRoomKit.instance.acceptSeatInvitation(SimpleNEVoiceRoomCallback(it))
    }
}
