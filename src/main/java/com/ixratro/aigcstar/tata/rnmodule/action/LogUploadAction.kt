/*
 * Asks XLog to upload its log file and settles the promise from the boolean result: success on
 * true, rejection with code -1 and "upload fail" on false.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.ei.common.utils.XLog
import com.facebook.react.bridge.Promise

class LogUploadAction : TaTaMethodAction {
    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        XLog.uploadFile { result ->
            if (result) promise.success() else promise.reject(-1, "upload fail")
        }
    }
}
