/*
 * Forwards a JS request for the room's audio-banned members to the voice-room kit. The promise
 * goes into SimpleNEVoiceRoomCallback and is not settled here.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object GetAudioBannedMembersHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(map: Map<String, Any?>, promise: Promise) {
        NEVoiceRoomKit.instance.getAudioBannedMembers(SimpleNEVoiceRoomCallback(promise))
    }
}
