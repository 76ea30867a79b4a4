/*
 * Settles the promise immediately through the success extension imported from the action package.
 * It ignores the params and touches no SDK.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success

internal object LoginSuccessNotificationHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        promise.success()
    }
}
