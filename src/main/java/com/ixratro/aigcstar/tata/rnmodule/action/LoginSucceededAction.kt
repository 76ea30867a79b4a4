/*
 * After a login, tags XLog output with the stored user's id, using an empty string when no user
 * info is saved, then resolves the promise.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.ei.common.utils.XLog
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.SPUtils

class LoginSucceededAction : TaTaMethodAction {
    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        XLog.setUserId(SPUtils.getUserInfo()?.userId ?: "")
        promise.success()
    }
}
