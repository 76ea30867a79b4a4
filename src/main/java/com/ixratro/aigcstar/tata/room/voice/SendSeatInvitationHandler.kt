/*
 * Invites an account to a seat index, both taken from JS, and reports through
 * SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object SendSeatInvitationHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        // Int and Double both fit here: 2.0 becomes seat 2, and a fractional 2.7 is truncated to
        // 2.
        val seatIndex = params["seatIndex"].cast<Number>().toInt()
        val account = params["account"].cast<String>()
        NEVoiceRoomKit.instance
            .sendSeatInvitation(seatIndex, account, SimpleNEVoiceRoomCallback(promise))
    }
}
