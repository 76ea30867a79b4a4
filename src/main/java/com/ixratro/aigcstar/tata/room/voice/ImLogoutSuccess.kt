/*
 * Logout success callback that resolves the waiting JS promise through successRtc and takes no
 * arguments from the SDK.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.successRtc

internal class ImLogoutSuccess(private val promise: Promise) : Function0<Unit> {
    override fun invoke() {
        successRtc(promise)

    }
}
