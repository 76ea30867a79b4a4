/*
 * Decides whether an app upgrade is available from two RockClient toggles, the version-control
 * toggle and the stable toggle, and limits how often a non-forced upgrade dialog appears.
 * hasNewVersion reads both toggles directly. getNewOrStableVersion chains getNewVersion and then
 * getStableVersion through callbacks, and each result is posted to AppConfig.handler before the
 * NewVersionCallback runs. Dialog limits use a show count and a last-show time stored in isolated
 * shared preferences for each version and user. saveDialogMark writes these values and
 * notForceVersionShouldDisplay reads them.
 */
package com.ixtavan.tata.common.version

import com.ixtavan.rock.RockClient
import com.ixtavan.rock.ToggleCallback
import com.ixtavan.rock.http.pojo.Toggle
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog

/**
 * App升级检查类
 */
class AppUpgradeManager {
    /**
     * Returns true if the control toggle is allowed and has params, without checking any version
     * number, or if the stable toggle's appVersion is strictly higher than the installed version
     * name.
     */
    fun hasNewVersion(): Boolean {
        val toggle = RockClient.getDefault()
            .getToggle(TOGGLE_VERSION_CONTROL)
        val activityLevel = (toggle.isAllow && toggle.params != null)

        val toggleStable = RockClient.getDefault()
            .getToggle(TOGGLE_VERSION_STABLE)
        var hasNewVersion = false
        if (toggleStable.params != null) {
            val newVersionInfo = NewVersionInfo(toggleStable.params)
            // Only -1 counts. For example, installed 1.2 against stable 1.10 compares 2 < 10. An
            // equal or higher installed version, or an unparsable segment that makes
            // compareVersion return 0, leaves the flag false.
            if (newVersionInfo.compareVersion(AppConfig.versionInfo.name, newVersionInfo.versionName) == -1) {
                hasNewVersion = true
            }
        }
        return activityLevel || hasNewVersion
    }

    /**
     * 获取新稳定版本
     */
    private fun getStableVersion(callback: NewVersionCallback) {
        // Every branch passes isForce as false. Success and failure both post to
        // AppConfig.handler, so the callback runs on that handler's thread.
        RockClient.getDefault().getToggleAsync(TOGGLE_VERSION_STABLE,
            object : ToggleCallback {
                override fun onSuccess(toggle: Toggle) {
                    AppConfig.handler.post {
                        if (toggle.params != null) {
                            val newVersionInfo = NewVersionInfo(toggle.params)
                            if (newVersionInfo.compareVersion(AppConfig.versionInfo.name, newVersionInfo.versionName) == -1) {
                                callback.onResult(true, newVersionInfo, false)
                            } else {
                                callback.onResult(false, null, false)
                            }
                        } else {
                            callback.onResult(false, null, false)
                        }
                    }
                }

                override fun onFailure(exception: Exception) {
                    AppConfig.handler.post { callback.onResult(false, null, false) }
                }
            })
    }

    /**
     * 获取最新版本
     *
     * 先尝试从高灰度取最新版本，取不到再取从旧稳定版本取
     *
     */
    fun getNewOrStableVersion(callback: NewVersionCallback) {
        // Falls back to the stable toggle only when the control toggle reports no new version,
        // which costs a second asynchronous toggle request.
        getNewVersion(object : NewVersionCallback {
            override fun onResult(hasNewVersion: Boolean, newVersionInfo: NewVersionInfo?, isForce: Boolean) {
                if (hasNewVersion) {
                    callback.onResult(true, newVersionInfo, isForce)
                } else {
                    getStableVersion(callback)
                }
            }
        })
    }

    /**
     * 获取高灰度最新版本
     */
    fun getNewVersion(callback: NewVersionCallback) {
        RockClient.getDefault().getToggleAsync(TOGGLE_VERSION_CONTROL,
            object : ToggleCallback {
                override fun onSuccess(toggle: Toggle) {
                    AppConfig.handler.post {
                        // No version comparison is made here, so an allowed toggle with params
                        // counts as new even if its appVersion matches the installed one.
                        if (toggle.isAllow && toggle.params != null) {
                            val newVersionInfo = NewVersionInfo(toggle.params)
                            callback.onResult(true, newVersionInfo, newVersionInfo.isForceUpgrade(AppConfig.versionInfo.name))
                        } else {
                            callback.onResult(false, null, false)
                        }
                    }
                }

                override fun onFailure(exception: Exception) {
                    AppConfig.handler.post { callback.onResult(false, null, false) }
                }
            })
    }

    /**
     * 保存显示弹窗的标记
     */
    fun saveDialogMark(version: String) {
        // Increments the stored count and overwrites the last-show time. apply commits
        // asynchronously, but later reads through SharedPreferences already see the new values.
        val sp = AppConfig.getIsolatedSharedPreferences(SP_NAME)
        val editor = sp.edit()
        val count = sp.getInt(getDialogShowCountMarkKey(version), 0)
        val time = System.currentTimeMillis()
        editor.putInt(getDialogShowCountMarkKey(version), count + 1)
        editor.putLong(getDialogLastShowTimeMarkKey(version), time)
        editor.apply()
        Blog.i(TAG, "${APP_UPGRADE_LOG}保存标记 已显示次数=${count + 1},当前时间=$time")
    }

    /**
     * Keys combine prefix, version and the current user's displayNumber. For example, version
     * 2.3.0 and user 1001 give appVersion2.3.0_1001_count, so each user starts counting from zero.
     */
    fun getDialogShowCountMarkKey(version: String): String {
        return KEY_PREFIX + version + "_" + AuthManager.instance.currentUserInfo.displayNumber + "_" + "count"
    }

    fun getDialogLastShowTimeMarkKey(version: String): String {
        return KEY_PREFIX + version + "_" + AuthManager.instance.currentUserInfo.displayNumber + "_" + "lastShowTime"
    }

    /**
     * A last-show time that was never written defaults to 0, which makes the gap the whole epoch
     * time, so a first showing passes the time check.
     */
    fun notForceVersionShouldDisplay(version: String, notifyTimes: String): Boolean {
        val sp = AppConfig.getIsolatedSharedPreferences(SP_NAME)

        val showCount = sp.getInt(getDialogShowCountMarkKey(version), 0)
        var notifyTimesInt = 0
        try {
            notifyTimesInt = notifyTimes.toInt()
        } catch (e: NumberFormatException) {
            Blog.e(TAG, "${APP_UPGRADE_LOG}rock配置次数解析异常,不弹窗")
            e.printStackTrace()
        }
        val lastShowTime = sp.getLong(getDialogLastShowTimeMarkKey(version), 0)
        val currentTimeMillis = System.currentTimeMillis()
        val timeDiff = currentTimeMillis - lastShowTime
        Blog.i(TAG, "${APP_UPGRADE_LOG}灰度配置次数=$notifyTimesInt 已显示次数=$showCount 最后一次显示时间=$lastShowTime 当前时间=$currentTimeMillis 差值=$timeDiff")

        var shouldShow = false
        // 显示次数必须小于设定值，且弹窗间隔大于24小时
        if (showCount < notifyTimesInt && timeDiff > 24 * 60 * 60 * 1000) {
            shouldShow = true
        }
        Blog.i(TAG, "${APP_UPGRADE_LOG}是否显示升级弹窗 $shouldShow")
        return shouldShow
    }

    companion object {
        private const val TAG = "AppUpgradeManager"

        const val TOGGLE_VERSION_CONTROL = "version_control_android"
        const val TOGGLE_VERSION_STABLE = "stable_version_android"
        const val APP_UPGRADE_LOG = "appUpgradeLog->"

        /**
         * 单例
         */
        val instance: AppUpgradeManager by lazy { AppUpgradeManager() }

        const val SP_NAME = "app_update_data"
        const val KEY_PREFIX = "appVersion"
    }
}
