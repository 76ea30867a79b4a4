/*
 * Acts as one shared helper that requests Android runtime permissions through RxPermissions and,
 * while the system prompt is up, shows a notice at the top of the screen explaining each
 * permission that is still missing. A request first drops null entries, duplicates and, on Android
 * 13 and later, the legacy storage permissions. checkAllGranted then tests each permission and,
 * through getPermissionsDesc and plusPopupWindowContent, builds the notice title and text in
 * shared fields. If anything is missing, a delayed runnable shows the notice; the result, an error
 * or the destruction of the requesting activity removes it. The other methods check permission or
 * notification state and open system settings pages.
 */
package com.ixtavan.tata.common.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.ixtavan.tata.common.R
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.utils.Blog
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

class PermissionsHelper {
    /**
     * Only assigned inside the decor-view post in showTopPopupWindow, so it stays null for the
     * first 200 ms after a request and until that post runs.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Runs the delayed ShowTopPopupRunnable. removeCallbacksAndMessages(null) on this handler
     * drops every pending notice at once.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Built up by plusPopupWindowContent while checkAllGranted runs. Reset at the start of each
     * request and in removePopupWindow, so a notice only lists the permissions of the current
     * request.
     */
    private var popupWindowTitle: String = ""
    private var popupWindowDesc: String = ""
    /**
     * Held weakly so the singleton does not keep a destroyed activity alive. Only the latest
     * requester is tracked.
     */
    private var popupOwner: WeakReference<FragmentActivity>? = null
    /**
     * Kept so the next request can detach it from the previous owner before observing the new one.
     */
    private var destroyObserver: LifecycleEventObserver? = null

    companion object {
        private const val TAG = "PermissionsHelper"
        /**
         * Explanation texts, chosen per permission group by getPermissionsDesc and joined into the
         * notice body.
         */
        private const val PERMISSION_CAMERA_DESC = "相机权限用于在发图片和视频消息场景中拍摄照片或录制视频。"
        private const val PERMISSION_MICROPHONE_DESC = "麦克风权限用于在发语音消息场景中使用麦克风录音。"
        private const val PERMISSION_LOCATION_DESC = "位置权限用于在打卡场景中对您的设备定位。"
        private const val PERMISSION_PHONE_DESC = "电话权限用于在查看个人信息时，直接拨打对方电话。"
        private const val PERMISSION_STORAGE_DESC =
            "存储权限用于在发图片和视频消息、图片查看器、视频查看器等场景中对图片、视频和文件进行读取或存储。"
        private const val PERMISSION_BLUETOOTH_DESC =
            "蓝牙权限用于在语音通话、视频通话等场景中发现并连接到附近的蓝牙设备。"
        private const val PERMISSION_MEDIA_DESC =
            "媒体权限用于在发图片和视频消息时对图片、视频进行读取。"

        /**
         * Lazily created process-wide instance, so every caller shares the popup, handler and text
         * fields above.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance: PermissionsHelper by lazy { PermissionsHelper() }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * 申请权限
     * @param permissions 所有需要申请的权限
     * @param onErrorCallback 当申请过程中出现异常回调
     * @param onCompleteCallback 当申请过程结束后回调
     * @param callback 权限是否全部申请成功，回调
     */
    fun requestPermission(
        activity: FragmentActivity,
        permissions: Array<out String?>,
        callback: (granted: Boolean) -> Unit,
        onErrorCallback: ((throwable: Throwable) -> Unit)? = null,
        onCompleteCallback: (() -> Unit)? = null,
        fragment: Fragment? = null,
    ) {
        // With a fragment, the host activity owns the lifecycle. A detached fragment yields null,
        // and the request then ends at once with false followed by completion.
        val lifecycleOwner = if (fragment != null) fragment.activity else activity
        if (lifecycleOwner == null) {
            callback.invoke(false)
            onCompleteCallback?.invoke()
            return
        }
        // When the latest requesting owner is destroyed, a shown notice is dismissed and a pending
        // one is cancelled.
        destroyObserver?.let { popupOwner?.get()?.lifecycle?.removeObserver(it) }
        // Replaces any earlier owner. The check on the next line makes an observer that is still
        // attached to an older activity do nothing when that activity is destroyed.
        popupOwner = WeakReference(lifecycleOwner)
        val observer = LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY && source === popupOwner?.get()) {
                removePopupWindow()
            }
        }
        destroyObserver = observer
        lifecycleOwner.lifecycle.addObserver(observer)
        // Must be cleared before checkAllGranted, which appends to these fields; otherwise text
        // from the previous request would carry over.
        popupWindowTitle = ""
        popupWindowDesc = ""
        // A Set removes duplicates, e.g. [CAMERA, CAMERA, null] becomes [CAMERA]. If every entry
        // is removed, checkAllGranted sees an empty list and the callback gets true.
        val notNullPermissions = permissions.filterNotNull().toTypedArray()
        val finalPermissions =
            checkPermissionsWithAndroid33(*notNullPermissions)
        val rxPermissions = if (fragment != null) {
            RxPermissions(fragment)
        } else {
            RxPermissions(activity)
        }
        // This call both tests the permissions and fills popupWindowTitle and popupWindowDesc for
        // each missing one.
        if (checkAllGranted(rxPermissions, *finalPermissions)) {
            // 所有权限都已经授权过了
            callback.invoke(true)
            onCompleteCallback?.invoke()
            return
        }
        // 有未申请的权限，显示弹框
        if (!TextUtils.isEmpty(popupWindowTitle) && !TextUtils.isEmpty(popupWindowDesc)) {
            // Skipped when a notice is already showing, so a second request made during a prompt
            // does not stack another window.
            if (popupWindow == null || popupWindow?.isShowing == false) {
                val runnable = ShowTopPopupRunnable(
                    WeakReference(lifecycleOwner), "${popupWindowTitle}权限使用说明", popupWindowDesc
                )
                // Cancels any notice still waiting from an earlier request before this one is
                // queued.
                mainHandler.removeCallbacksAndMessages(null)
                // The 200 ms delay means a result that arrives sooner calls removePopupWindow,
                // which cancels the runnable before any notice appears.
                mainHandler.postDelayed(runnable, 200L)
            }
        }
        // requestEachCombined emits one combined Permission, whose granted flag is true only if
        // every permission was granted. The completion lambda runs after that emission but not
        // after an error.
        val disposable = rxPermissions
            .requestEachCombined(*finalPermissions)
            .subscribe({ permission ->
                removePopupWindow()
                callback(permission.granted)
            }, { throwable ->
                Blog.d("RTC_TAG","requestPermission error: ${throwable.message}")
                removePopupWindow()
                throwable.printStackTrace()
                callback(false)
                // Runs after callback(false), so error handlers see the denial first.
                onErrorCallback?.invoke(throwable)
            }, { onCompleteCallback?.invoke() })
        // Only BaseActivity owners have the subscription added to their mDisposable; for other
        // owners it is not tied to the activity.
        if (lifecycleOwner is BaseActivity) {
            lifecycleOwner.mDisposable.add(disposable)
        }
    }

    /**
     * 移除权限说明浮层窗
     */
    private fun removePopupWindow() {
        // Dropping pending messages first stops a queued ShowTopPopupRunnable from showing a
        // notice after this dismissal.
        mainHandler.removeCallbacksAndMessages(null)
        popupWindow?.dismiss()
        popupWindow = null
        popupWindowTitle = ""
        popupWindowDesc = ""
    }

    /**
     * 根据Android13检测新的存储权限
     */
    private fun checkPermissionsWithAndroid33(vararg permissions: String): Array<String> {
        // mutableSetOf keeps insertion order, so order is kept while duplicates are removed.
        val adjustedPermissions = mutableSetOf<String>()
        // From API 33, READ and WRITE_EXTERNAL_STORAGE are dropped. For example,
        // [READ_EXTERNAL_STORAGE, CAMERA] becomes [CAMERA]; below API 33 it stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 及以上版本，移除 WRITE_EXTERNAL_STORAGE 和 READ_EXTERNAL_STORAGE 权限
            for (permission in permissions) {
                if (permission != Manifest.permission.WRITE_EXTERNAL_STORAGE
                    && permission != Manifest.permission.READ_EXTERNAL_STORAGE
                ) {
                    adjustedPermissions.add(permission)
                }
            }
        } else {
            adjustedPermissions.addAll(permissions)
        }
        Blog.d(TAG, "adjustedPermissions:${adjustedPermissions.size}")
        return adjustedPermissions.toTypedArray()
    }

    /**
     * 检查所有权限是否已经授权
     */
    fun checkAllGranted(rxPermissions: RxPermissions, vararg permissions: String): Boolean {
        // Every permission is checked rather than stopping at the first denied one, so the notice
        // text covers all missing permissions. An empty list returns true.
        var allGranted = true
        permissions.forEach { permission ->
            val granted = rxPermissions.isGranted(permission)
            if (!granted) {
                allGranted = false
                getPermissionsDesc(permission)
            }
        }
        return allGranted
    }

    /**
     * 获取申请的权限对应需要展示的弹框描述
     * @param permission 正在申请的权限
     */
    private fun getPermissionsDesc(permission: String) {
        // Permissions not listed here add no text. If none of the missing ones are listed, the
        // title stays empty and no notice is scheduled.
        when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE -> {
                plusPopupWindowContent(
                    "存储",
                    PERMISSION_STORAGE_DESC
                )
            }
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                plusPopupWindowContent(
                    "位置",
                    PERMISSION_LOCATION_DESC
                )
            }
            Manifest.permission.CAMERA -> {
                plusPopupWindowContent(
                    "相机",
                    PERMISSION_CAMERA_DESC
                )
            }
            Manifest.permission.RECORD_AUDIO -> {
                plusPopupWindowContent(
                    "麦克风",
                    PERMISSION_MICROPHONE_DESC
                )
            }
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES -> {
                plusPopupWindowContent(
                    "媒体",
                    PERMISSION_MEDIA_DESC
                )
            }
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE -> {
                plusPopupWindowContent(
                    "电话",
                    PERMISSION_PHONE_DESC
                )
            }
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_ADVERTISE -> {
                plusPopupWindowContent(
                    "蓝牙",
                    PERMISSION_BLUETOOTH_DESC
                )
            }
        }
    }

    /**
     * 追加显示的描述和标题
     */
    private fun plusPopupWindowContent(titleNeedAdd: String, descNeedAdd: String) {
        // This is a substring test on the joined title, so a second permission in the same group
        // adds nothing. For example, READ and WRITE storage both map to 存储 and add it once.
        if (popupWindowTitle.contains(titleNeedAdd)) {
            return
        }
        // Missing CAMERA then RECORD_AUDIO gives the title 相机/麦克风, with the two descriptions
        // separated by a newline.
        popupWindowTitle += if (popupWindowTitle.isNotEmpty()) "/$titleNeedAdd" else titleNeedAdd
        popupWindowDesc += if (popupWindowDesc.isNotEmpty()) "\n$descNeedAdd" else descNeedAdd
    }

    /**
     * 展示顶部弹框
     */
    private fun showTopPopupWindow(
        activity: FragmentActivity,
        title: String,
        desc: String
    ) {
        // Closes any notice that is already showing before the new one is built.
        popupWindow?.dismiss()
        val decorView = activity.window.decorView
        // Runs on the decor view's queue. The finishing and destroyed check happens at that later
        // time, because the activity may have closed in between.
        decorView.post {
            // 确保 activity 窗口是活动的
            if (activity.isFinishing || activity.isDestroyed) {
                return@post
            }
            popupWindow = PopupWindow(activity)
            val contentView =
                LayoutInflater.from(activity).inflate(R.layout.permission_popupwindow, null)
            val permissionName: TextView = contentView.findViewById(R.id.permissionName)
            permissionName.text = title
            val permissionDesc: TextView = contentView.findViewById(R.id.permissionDesc)
            permissionDesc.text = desc
            popupWindow?.animationStyle = R.style.PopupWindowTopFade
            popupWindow?.contentView = contentView
            popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
            popupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow?.isOutsideTouchable = true
            popupWindow?.isFocusable = true
            popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Shown at the top of the decor view, full width, with a transparent background so
            // only the inflated layout is visible.
            popupWindow?.showAtLocation(decorView, Gravity.TOP, 0, 0)
        }
    }

    /**
     * 权限弹框
     */
    fun showPermissionSettingsDialog(activity: Activity, permission: String) {
        // The permission argument is a display name inserted into the dialog text, not a Manifest
        // permission constant.
        val tittle = "没有${permission}权限"
        val content = "请在设置中开启${permission}权限"
        DialogUtils.showSubmitDialog(
            activity,
            tittle,
            content,
            activity.getString(R.string.common_setting),
            activity.getString(R.string.cancel),
            { onClick ->
                try {
                    // This action string is Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pointed
                    // at this app by the package URI. A launch failure is only printed.
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            { }
        )
    }

    /**
     * 检查通知权限是否开启
     */
    fun checkNotificationEnable(context: Context): Boolean {
        // Reflects whether the user allows notifications for this app, not a runtime permission
        // grant.
        val isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        Blog.d(TAG, "areNotificationsEnabled:" + isEnabled)
        return isEnabled
    }

    /**
     * 跳转到通知打开页面
     */
    fun goToEnableNotification(context: Context) {
        // 跳转到 APP_NOTIFICATION_SETTINGS
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            // The package name and uid extras both identify this app to the notification settings
            // screen.
            intent.putExtra("app_uid", context.applicationInfo.uid)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e("OpenNotificationTipsView", "NOTIFICATION_SETTINGS goToEnableNotification error: $e")
            // Fallback when the notification settings page cannot be opened: the app details page
            // is tried instead, and a second failure is only logged.
            try {
                // 无法跳转通知设置时，跳转到应用详情页
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Blog.e("OpenNotificationTipsView", "DETAILS_SETTINGS goToEnableNotification error: $e")
            }
        }
    }

    /**
     * 检查权限是否申请成功
     */
    fun checkPermissions(context: Context, permissions: Array<String>) : Boolean {
        // Returns false at the first permission that is not granted. An empty array returns true.
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * 检查媒体权限
     */
    fun checkMediaPermission(context: Context): Boolean {
        val permissions = getMediaPermissions()
        return checkPermissions(context, permissions)
    }

    /**
     * 获取一套权限
     */
    fun getMediaPermissions(): Array<String> {
        // The same API 33 split as checkPermissionsWithAndroid33: image and video permissions on
        // 33 and later, and the legacy write-storage permission below it.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf<String>(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return permissions
    }

    /**
     * Inner class so it can call showTopPopupWindow on the shared instance. The weak reference
     * keeps a queued runnable from holding the activity.
     */
    private inner class ShowTopPopupRunnable(
        val activity: WeakReference<FragmentActivity>,
        val title: String,
        val desc: String
    ) : Runnable {
        override fun run() {
            // If the activity has already been collected, the notice is silently skipped.
            activity.get()?.let {
                showTopPopupWindow(it, title, desc)
            }
        }
    }
}
