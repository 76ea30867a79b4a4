/*
 * Adapts an NEVoiceRoomCallback to a React Native promise, and failures reject with the SDK code
 * and message. On success it runs the optional block, whose Unit result stops the ?: fallback.
 * When no block was given, it resolves with the result as JSON.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.reject
import com.ixratro.aigcstar.tata.rnmodule.action.successRtc
import com.ixratro.aigcstar.tata.utils.toJsonString
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback

class SimpleNEVoiceRoomCallback<T>(val promise: Promise, private val block: ((T) -> Unit)? = null) :
    NEVoiceRoomCallback<T> {
    override fun onSuccess(t: T) {
        block?.invoke(t) ?: success(t)
    }

    private fun success(it: T) {
        promise.successRtc(it?.toJsonString())
    }

    override fun onFailure(code: Int, msg: String?) {
        promise.reject(code, msg)
    }

}
