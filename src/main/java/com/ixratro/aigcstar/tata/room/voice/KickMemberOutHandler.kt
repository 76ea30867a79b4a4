/*
 * Removes the member with the JS-given account from the voice room and answers through
 * SimpleNEVoiceRoomCallback. A non-string account fails with a cast error.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object KickMemberOutHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        val account = params["account"].cast<String>()
        NEVoiceRoomKit.instance.kickMemberOut(account, SimpleNEVoiceRoomCallback(promise))
    }

}
