/*
 * Takes only the promise, asks the voice-room kit for seat info and answers through
 * SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object GetSeatInfoHandler : Function1<Promise, Unit> {
    override fun invoke(promise: Promise) {
        NEVoiceRoomKit.instance.getSeatInfo(SimpleNEVoiceRoomCallback(promise))
    }
}
