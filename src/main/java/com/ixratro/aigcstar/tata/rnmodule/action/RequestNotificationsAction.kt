/*
 * Handles the React Native request for notification permission and reports the outcome as a
 * "granted" flag. The system dialog is shown only on Android 13 and later when the permission is
 * still missing. Every other path resolves granted true at once.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.addCallback
import com.ixratro.aigcstar.tata.obtainNum
import android.app.Activity

/**
 * RN端申请打开系统通知权限Action
 */
class RequestNotificationsAction : TaTaMethodAction {

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {

        // Without an activity no dialog can be shown, so the caller is told the permission is
        // granted.
        if (activity == null){
            success(promise, mapOf("granted" to true) )
            return
        }
        if (SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The same number is passed to requestPermissions and used as the callback key, which
            // ties the answer to this promise.
            val requestCode = obtainNum
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(POST_NOTIFICATIONS),
                requestCode
            )
            // The Boolean the callback receives is resolved as the granted flag.
            addCallback<Boolean>(requestCode.toString()) {
                success(promise, mapOf("granted" to it) )
            }
        } else {
            success(promise, mapOf("granted" to true) )
        }

    }


}
