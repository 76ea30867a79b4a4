/*
 * Logs into IM with the account and token from JS, passing true as the third argument. The promise
 * is settled only through ImLoginSuccess or ImLoginFailure.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.message.utils.rn.NimInIt
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast

internal object ImLoginHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        NimInIt.nimLogin(
            cast<String>(params["yxUserId"]), cast<String>(params["imToken"]), true, ImLoginSuccess(
                promise
            ), ImLoginFailure(promise)
        )
    }
}
