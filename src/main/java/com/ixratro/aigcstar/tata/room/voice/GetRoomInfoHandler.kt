/*
 * Looks up room info for the liveRecordId that JS passes, and replies through
 * SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object GetRoomInfoHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        // Any Number is accepted, so an Int 42 or a Double 42.0 both become 42L. A missing key
        // throws instead of falling back to a default.
        val liveRecordId = params["liveRecordId"].cast<Number>().toLong()
        NEVoiceRoomKit.instance.getRoomInfo(liveRecordId, SimpleNEVoiceRoomCallback(promise))

    }
}
