/*
 * Resolves the promise at once without touching any stored state, so a logout call from JavaScript
 * always succeeds.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise

class LogoutAction : TaTaMethodAction {
    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        promise.success()
    }
}
