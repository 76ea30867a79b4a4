/*
 * Logs out of IM and gives the same promise to both a success callback object and a failure
 * callback object.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.message.utils.rn.NimInIt
import com.facebook.react.bridge.Promise

internal object ImLogoutHandler : Function1<Promise, Unit> {
    override fun invoke(it: Promise) {
        NimInIt.nimLogout(ImLogoutSuccess(it),ImLogoutFailure(it))
    }
}
