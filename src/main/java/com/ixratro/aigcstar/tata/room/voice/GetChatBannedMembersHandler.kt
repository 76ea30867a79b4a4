/*
 * Asks the voice-room kit for the chat-banned members. The params map is ignored, and the promise
 * is settled only through SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object GetChatBannedMembersHandler : Function2<Map<String, Any?>, Promise, Unit>{
    override fun invoke(it: Map<String, Any?>, promise: Promise) {
        NEVoiceRoomKit.instance.getChatBannedMembers(SimpleNEVoiceRoomCallback(promise))
    }
}
