/*
 * Closes the current screen on the main thread and resolves the promise at once, without waiting
 * for the close.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import kotlinx.coroutines.launch

class ExitAppAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        GlobalCoroutineScope.mainScope.launch {
            // A ReactActivity uses its default back handling; other activities are finished, and
            // null does nothing.
            if (activity is ReactActivity) {
                activity.invokeDefaultOnBackPressed()
            } else {
                activity?.finish()
            }
        }

        success(promise)
    }
}
