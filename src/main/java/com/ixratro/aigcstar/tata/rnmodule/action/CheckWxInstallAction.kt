/*
 * Resolves the promise with whether WeChat is installed, as reported by the shared API object in
 * WxUtils.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.wxapi.WxUtils

/**
 * 是否安装了微信
 */
class CheckWxInstallAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        success(promise, mapOf("isWXAppInstalled" to WxUtils.api.isWXAppInstalled))
    }
}
