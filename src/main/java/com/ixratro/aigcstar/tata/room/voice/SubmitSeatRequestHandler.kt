/*
 * Asks for a seat using the index, exclusive flag and ext text from JS, and reports through
 * SimpleNEVoiceRoomCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

internal object SubmitSeatRequestHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        val seatIndex = params["seatIndex"].cast<Number>().toInt()
        // These are unchecked casts: a missing exclusive flag throws once it is unboxed, and a
        // non-string ext fails with a cast error.
        val exclusive = params["exclusive"].cast<Boolean>()
        val ext = params["ext"].cast<String>()
        NEVoiceRoomKit.instance
            .submitSeatRequest(seatIndex, exclusive, ext, SimpleNEVoiceRoomCallback(promise))
    }
}
