/*
 * Approves a member's request for a seat, naming the member by the "account" entry of params.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object ApproveSeatRequestHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        val account = params["account"].cast<String>()
        // The kit's answer goes to the promise through SimpleNEVoiceRoomCallback, and nothing is
        // returned here.
        NEVoiceRoomKit.instance
            .approveSeatRequest(account, SimpleNEVoiceRoomCallback(promise))
    }
}
