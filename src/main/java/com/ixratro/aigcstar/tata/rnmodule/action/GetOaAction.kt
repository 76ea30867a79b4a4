/*
 * Asks OaIdUtils.getInfo for device identifier info on the main scope and resolves the promise as
 * a writable map.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.OaIdUtils
import com.ixratro.aigcstar.tata.utils.toWritableMap
import kotlinx.coroutines.launch

/**
 * 获取OAID
 */
class GetOaAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        GlobalCoroutineScope.mainScope.launch {
            // The promise settles only when this callback runs.
            OaIdUtils.getInfo {
                promise.resolve(it.toWritableMap())
            }
        }
    }
}
