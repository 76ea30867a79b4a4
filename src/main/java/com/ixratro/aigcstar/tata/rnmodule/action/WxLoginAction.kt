/*
 * Starts WeChat authorization and settles the React Native promise from the map passed to the
 * "wxLogin" callback.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.addCallback
import com.ixratro.aigcstar.tata.wxapi.WxUtils

/**
 * rn微信授权登录
 */
class WxLoginAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        WxUtils.login()
        addCallback<Map<String, String>>("wxLogin") {
            // A result without errCode counts as success and is returned whole; otherwise its
            // errCode and errMsg become the rejection.
            if (it["errCode"] == null) {
                success(promise, it)
            } else {
                promise.reject(it["errCode"], it["errMsg"])
            }
        }
    }
}
