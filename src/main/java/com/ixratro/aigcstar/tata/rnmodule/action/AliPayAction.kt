/*
 * Runs an Alipay SDK payment for a React Native call and resolves the promise with the result map
 * the SDK returns.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.cast
import kotlinx.coroutines.launch

/**
 * 支付宝支付
 */
class AliPayAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        // payV2 blocks until the payment flow ends, so the whole call runs on the IO scope instead
        // of the caller's thread.
        GlobalCoroutineScope.ioScope.launch {
            val orderString = params["orderString"].cast<String>()

            val aliPay = PayTask(activity)
            val payResult = aliPay.payV2(orderString, true)
            success(promise, payResult)
        }
    }
}
