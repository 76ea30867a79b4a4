package com.ixtavan.tata.common.utils

import android.Manifest
import android.os.Build
import androidx.fragment.app.FragmentActivity

/**
 * Bluetooth permission for calls (headsets); the call goes on whether or not it is granted.
 */
object BleUtils {

    abstract class CheckCallBack {
        abstract fun callBack()
    }

    /**
     * From Android 12 the app asks for BLUETOOTH_CONNECT first; [callBack] runs once the answer
     * is in (at once on older systems).
     */
    @JvmStatic
    fun checkBlePermissionForTrtc(activity: FragmentActivity, callBack: CheckCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            callBack.callBack()
            return
        }
        PermissionsHelper.instance.requestPermission(
            activity,
            arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
            { callBack.callBack() }
        )
    }
}
