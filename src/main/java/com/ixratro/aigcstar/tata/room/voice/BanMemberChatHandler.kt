/*
 * Mutes one member's chat in the voice room for a while, taking userUuid, duration and notifyExt
 * from params.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object BanMemberChatHandler : Function2<Map<String, Any?>, Promise, Unit>{
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        // duration is read as any Number and truncated by toLong, so 60.0 and 60.9 both become 60.
        NEVoiceRoomKit.instance.banMemberChat(cast(params["userUuid"]),cast<Number>(params["duration"]).toLong(),cast(params["notifyExt"]),
            SimpleNEVoiceRoomCallback(promise))
    }
}
