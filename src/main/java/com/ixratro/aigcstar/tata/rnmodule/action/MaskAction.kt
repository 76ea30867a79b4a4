/*
 * Hides or shows the first child of the activity's content view through its alpha: show sets it to
 * 0.01 and invoke restores 1, then resolves the promise.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import android.view.ViewGroup
import com.facebook.react.bridge.Promise

object MaskAction : TaTaMethodAction {
    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        // A null activity or an empty content view makes this a no-op, and any exception is
        // swallowed.
        runCatching {
            activity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.alpha = 1f
        }
        promise.success()
    }

    fun show(activity: Activity?) {
        runCatching {
            activity?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.alpha = 0.01f
        }
    }
}
