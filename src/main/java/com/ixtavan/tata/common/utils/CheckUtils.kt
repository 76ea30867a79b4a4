/*
 * Guards audio/video calls and shows permission-recovery dialogs. checkAVEnvIntercept runs a chain
 * of checks and returns true when the call must be blocked. isPhoneInUse and isInAVSession each
 * return their result and also show their own alert, so callers only act on the boolean. The three
 * permission dialogs share one pattern: the positive button opens this app's system details
 * screen, and cancel only records the tap with Tracker.
 */
package com.ixtavan.tata.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.ixtavan.tata.common.R
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.PhoneUtils
import com.ixtavan.tata.library.utils.ToastUtils
import com.bytedance.applog.tracker.Tracker
import kotlin.jvm.JvmStatic

object CheckUtils {
    // 已在音视频会话中
    fun isInAVCalling(): Boolean {
       return false
    }

    // 正在手机通话中
    fun isPhoneInUse(activity: Activity): Boolean {
        // The alert is shown as a side effect before returning; its click listener only records
        // the tap.
        val isPhoneInUse = PhoneUtils.phoneIsInUse(activity)
        if (isPhoneInUse) {
            val append =
                activity.resources.getString(R.string.common_in_phone_calling)
                DialogUtils.showAlertDialog(activity, View.OnClickListener { Tracker.onClick(it) }, append, true)
            }
        return isPhoneInUse
    }

    fun isInAVSession(activity: Activity): Boolean {
        // The alert appears only when isInAVCalling reports true.
        val isInCall: Boolean = isInAVCalling()
        if (isInCall) {
            val avSessionInMsg: String = activity.resources.getString(R.string.common_in_av_calling)
            DialogUtils.showAlertDialog(activity, View.OnClickListener { Tracker.onClick(it) }, avSessionInMsg, true)
        }
        return isInCall
    }

    @JvmStatic
    fun checkAVEnvIntercept(activity: Activity?): Boolean {
        // A null activity blocks with only a log line, because the later checks need an activity
        // to show their dialogs.
        if (activity == null) {
            Blog.d("RTC_TAG", "activity == null")
            return true
        }

        // Network is checked before call state, so an offline user gets the toast and none of the
        // alerts.
        if (!NetUtil.isConnected()) {
            Blog.d("RTC_TAG", "无网络")
            ToastUtils.showToast(R.string.common_connect_fail)
            return true
        }

        if (isPhoneInUse(activity)) {
            Blog.d("RTC_TAG", "已经在系统通话中")
            return true
        }

        if (isInAVSession(activity)) {
            Blog.d("RTC_TAG", "已经在音视频通话中")
            return true
        }
        return false
    }

    fun showRecordAudioDialog(activity: Activity) {
        // All four strings come from resources; the positive button leads to settings, where the
        // record-audio permission can be granted.
        val tips = activity.resources.getString(R.string.common_no_record_audio_permission)
        val title = activity.resources.getString(R.string.common_request_record_audio_failed)
        val posOpr = activity.resources.getString(R.string.common_setting)
        val negOpr = activity.resources.getString(R.string.cancel)
        DialogUtils.showSubmitDialog(activity, tips, title, posOpr, negOpr, {
            Tracker.onClick(it)
            // startActivity throws when no activity handles the intent. The exception is only
            // printed, so the user gets no further feedback.
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package" scheme scopes the settings screen to this app, for example
                // package:<packageName>.
                val uri = Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, {
            Tracker.onClick(it)
        })
    }

    fun showPermissionDeniedDialog(activity: Activity, vararg permissions: String) {
        // The names are joined before the suffix, e.g. ("CAMERA", "RECORD_AUDIO") gives "CAMERA,
        // RECORD_AUDIO权限被拒绝"; with no permissions, the text is the suffix alone.
        val permissionsStr = permissions.joinToString(", ") + "权限被拒绝"
        val posOpr = activity.resources.getString(R.string.common_setting)
        val negOpr = activity.resources.getString(R.string.cancel)

        // The title is an inline string, not a resource. The buttons behave as in the other
        // dialogs.
        DialogUtils.showSubmitDialog(
            activity,
            permissionsStr,
            "请在设置中开启相关权限",
            posOpr,
            negOpr,
            {
                Tracker.onClick(it)
                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            {
                Tracker.onClick(it)
            }
        )
    }

    /**
     * Camera counterpart of showRecordAudioDialog; only the resource strings differ.
     */
    fun showCameraDialog(activity: Activity) {
        val tips = activity.resources.getString(R.string.common_no_camera_permission)
        val title = activity.resources.getString(R.string.common_request_camera_failed)
        val posOpr = activity.resources.getString(R.string.common_setting)
        val negOpr = activity.resources.getString(R.string.cancel)
        DialogUtils.showSubmitDialog(activity, tips, title, posOpr, negOpr, {
            Tracker.onClick(it)
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, {
            Tracker.onClick(it)
        })
    }
}
