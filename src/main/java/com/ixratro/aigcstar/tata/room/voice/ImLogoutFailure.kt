/*
 * Logout failure callback that rejects the promise through reject, with the SDK's code and its
 * possibly null message.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.reject

internal class ImLogoutFailure(private val promise: Promise) : Function2<Int, String?, Unit>{
    override fun invoke(code: Int, message: String?) {
        reject(promise,code,message)
    }
}
