/*
 * Requests one runtime permission. If it is already granted, the callback gets true at once.
 * Otherwise the callback is registered under a new request code and the system is asked, with that
 * code as the key.
 */
package com.ixratro.aigcstar.tata.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixratro.aigcstar.tata.TaTaCallback
import com.ixratro.aigcstar.tata.addCallback
import com.ixratro.aigcstar.tata.obtainNum

// 请求权限，已授予时直接回调true
object PermissionUtils {
    fun requestPermission(activity: Activity, permission: String, callback: TaTaCallback<Boolean>) {
        // A code is taken even when the permission is already granted.
        val permissionCode = obtainNum
        when {
            ContextCompat.checkSelfPermission(
                activity,
                permission
            ) == PackageManager.PERMISSION_GRANTED -> {
                // 权限已经被授予
                callback.invoke(true)
            }

            else -> {
                // 请求权限
                addCallback("$permissionCode", callback)
                // The callback is registered first, so it is already stored under this code when
                // the request is made.
                ActivityCompat.requestPermissions(activity, arrayOf(permission), permissionCode)
            }
        }
    }
}
