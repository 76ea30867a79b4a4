/*
 * Tells React Native whether the Alipay app is installed by asking the package manager for its
 * package id.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.facebook.react.bridge.Promise

/**
 * 是否安装了支付宝
 */
class CheckAlipayInstallAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        val context = activity?.applicationContext

        // A null activity gives no context, so the answer is false instead of an exception.
        success(promise, mapOf("isAlipayInstalled" to (context != null && isAlipayAppInstalled(context))))
    }

    private fun isAlipayAppInstalled(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            // A successful lookup means installed; NameNotFoundException is the only not-installed
            // signal handled.
            pm.getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
