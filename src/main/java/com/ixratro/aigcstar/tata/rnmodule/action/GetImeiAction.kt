/*
 * Resolves the promise directly, on the calling thread, with whatever OaIdUtils.getIMEI returns.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.OaIdUtils

/**
 * 获取IMEI
 */
class GetImeiAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        promise.resolve(OaIdUtils.getIMEI())
    }
}
