/*
 * Withdraws a seat invitation sent to the member named by the "user" entry of params, handing the
 * kit's answer to the promise through SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object CancelSeatInvitationHandler : Function2<Map<String, Any?>, Promise, Unit>{
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        NEVoiceRoomKit.instance.cancelSeatInvitation(cast<String>(params["user"]),SimpleNEVoiceRoomCallback(promise))
    }
}
