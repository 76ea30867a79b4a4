/*
 * Caches anniversary data through a preferences-backed model store and opens anniversary links. A
 * link with the flutter scheme opens a Flutter page only when its host is meeting; otherwise a
 * toast asks the user to upgrade. Every other link opens in the web view route with the more view
 * shown. One lazily created instance serves all callers.
 */
package com.ixtavan.tata.common.anniversary

import android.app.Activity
import android.net.Uri

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.flutter.FlutterManager
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.library.utils.ToastUtils

class AnniversaryManager :
    BaseModelManager<AnniversaryModel>(AnniversaryModel::class.java, PreferencesStorage.getInstance(AnniversaryManager::class.java.name)) {

    /**
     * 清除周年庆的缓存数据
     */
    fun clear() {
        storage.clear(AnniversaryModel::class.java)
    }

    fun skipToWebBrowser(activity: Activity, skipUrl: String) {
        val uri = Uri.parse(skipUrl)
        val scheme = uri.scheme
        val host = uri.host
        if (scheme == "flutter") {
            if (canGotoFlutterPage(host)) {
                FlutterManager.gotoFlutterPage(activity, skipUrl)
            } else {
                ToastUtils.showToast(activity.getString(R.string.common_please_upgrade_the_client))
            }
        } else {
            ARouter.getInstance()
                .build("/common/jockey_webview")
                .withBoolean("showMoreView", true)
                .withString("url", skipUrl)
                .navigation(activity)
        }
    }

    private fun canGotoFlutterPage(host: String?): Boolean {
        host?.let {
            if (host == "meeting") {
                return true
            }
        }

        return false
    }

    companion object {
        const val TAG = "AnniversaryManager"

        /**
         * Renaming the getter keeps it from clashing with getInstance() on the JVM.
         */
        @get:JvmName("instance")
        val instance: AnniversaryManager by lazy {
            AnniversaryManager()
        }

        @JvmStatic
        fun getInstance(): AnniversaryManager {
            return instance
        }
    }
}
