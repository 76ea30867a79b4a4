/*
 * Keeps app-wide settings in one CommonModel, stored under a preferences name taken from this
 * class's full name and reached through a lazily built singleton. The getters and setters only
 * forward to model fields, and each model setter saves the change it receives. The login security
 * warning dialog puts the online device count into its description and offers a path to the login
 * device detail screen.
 */
package com.ixtavan.tata.common.sp

import android.app.Activity
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.library.utils.Blog

class CommonManager: BaseModelManager<CommonModel>(
    CommonModel::class.java,
    PreferencesStorage.getInstance(CommonManager::class.java.name)
) {

    // 文件中转in code
    fun getFileTransferImCode(): String {
        return model.fileTransferImCode
    }

    fun setFileTransferImCode(imCode: String) {
        model.fileTransferImCode = imCode
    }

    // 是否展示过ai纪要引导
    fun getHasShowedAINoteGuide(): Boolean {
        return model.hasShowedAINoteGuide
    }

    fun setHasShowedAINoteGuide(hasShowed: Boolean) {
        model.hasShowedAINoteGuide = hasShowed
    }

    // 是否需要展示引导：逻辑和引导是否展示过的逻辑
    private var needShowGuideView: Boolean = false
    /**
     * Returns true only when the private flag is set and the AI note guide has not been shown yet;
     * if either check fails, it returns false.
     */
    fun needShowGuideView(): Boolean {
        if (!needShowGuideView) {
            return false
        }
        if (getHasShowedAINoteGuide()) {
            return false
        }
        return true
    }

    // 缩放级别：默认3
    fun getZoomLevel(): Int {
        return model.zoomLevel
    }

    fun setZoomLevel(zoom: Int) {
        model.zoomLevel = zoom
    }

    // 记录抽屉会话时间
    var drawerSessionTime: Long
        get() {
            return model.drawerSessionTime
        }
        set(startTime) {
            model.drawerSessionTime = startTime
        }

    var needShowLoginSecurityWarning: Boolean
        get() {
            return model.needShowLoginSecurityWarning
        }
        set(needShow) {
            model.needShowLoginSecurityWarning = needShow
        }

    fun clear() {
        storage.clear(CommonModel::class.java)
    }

    fun showLoginSecurityWarningDialog(activity: Activity, onlineNumber: Int) {
        Blog.d(TAG, "showLoginSecurityWarningDialog:$onlineNumber")
        // The flag is cleared before the dialog opens, so the warning is no longer pending
        // whichever choice the user makes.
        needShowLoginSecurityWarning = false
        val description = String.format(
            activity.resources.getString(R.string.login_security_warning_description),
            onlineNumber
        )
        DialogUtils.showSubmitDialog(
            activity,
            activity.resources.getString(R.string.login_security_warning_title),
            description,
            activity.resources.getString(R.string.login_security_warning_detail),
            activity.resources.getString(R.string.login_security_warning_cancel),
            {
                // Only the first callback navigates; the second callback is empty, so the other
                // choice runs no code here.
                SkipUtils.getInstance().skipToLoginDeviceDetail(activity)
            }, {
            }
        )
    }


    companion object {
        const val TAG = "CommonManager"
        /**
         * JvmName renames the Java getter of instance to instance(), which would otherwise clash
         * with the explicit getInstance() below.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance: CommonManager by lazy { CommonManager() }

        @JvmStatic
        fun getInstance() = instance
    }
}
