package com.ixtavan.tata.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils

/**
 * The "display over other apps" permission used by the floating window and incoming calls.
 */
object PermissionUtil {

    @JvmStatic
    fun overlayDisplayPermissionGranted(): Boolean = Settings.canDrawOverlays(Utils.getApp())

    /**
     * Opens the system page where the user grants the permission to this app.
     */
    @JvmStatic
    fun requestOverlayDisplayPermission(activity: Activity) {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.packageName)
        )
        activity.startActivity(intent)
    }

    /**
     * True when the app is in the foreground or may draw over other apps, i.e. it can show a
     * screen now.
     */
    @JvmStatic
    fun isAppOnForegroundOrHasPermission(): Boolean =
        AppUtils.isAppForeground() || overlayDisplayPermissionGranted()
}
