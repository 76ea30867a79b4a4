/*
 * Lifts the chat ban on userUuid with the notifyExt text, answering through
 * SimpleNEVoiceRoomCallback. Both values are cast unchecked to whatever types unbanMemberChat
 * declares.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object UnbanMemberChatHandler : Function2<Map<String, Any?>, Promise, Unit>{
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        NEVoiceRoomKit.instance.unbanMemberChat(cast(params["userUuid"]),cast(params["notifyExt"]),
            SimpleNEVoiceRoomCallback(promise))
    }
}
