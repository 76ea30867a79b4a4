/*
 * Resolves the promise at once through success, without reading its params or calling any SDK.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success

internal object LoginOutNotificationHandler : Function2<Map<String, Any?>, Promise, Unit> {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        success(promise)
    }
}
