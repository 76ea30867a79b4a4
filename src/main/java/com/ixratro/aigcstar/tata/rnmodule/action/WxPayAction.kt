/*
 * Starts a WeChat payment from the call's params and resolves the React Native promise when the
 * "wxPay" callback fires.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.addCallback
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.wxapi.WxUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * rn微信支付
 */
class WxPayAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        val res = WxUtils.pay(params)
        // If pay returns false, no callback is registered and the promise resolves at once with
        // errCode -1.
        if (res) {
            addCallback<Map<String, Any?>>("wxPay") {
                GlobalCoroutineScope.mainScope.launch {
                    // The callback's map is returned on the main scope after a 100 ms delay.
                    delay(100)
                    success(promise, it)
                }
            }
        } else {
            success(promise, mapOf("errCode" to -1))
        }
    }
}
