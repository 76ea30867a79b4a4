/*
 * Login failure callback that rejects the JS promise with the IM SDK's error code and its message,
 * which may be null.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.reject

internal class ImLoginFailure(private val promise: Promise) : Function2<Int, String?, Unit> {
    override fun invoke(code: Int, message: String?) {
        reject(promise, code, message)
    }
}
