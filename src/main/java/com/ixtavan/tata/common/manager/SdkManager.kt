/*
 * Keeps Bugly credentials for production and test builds, plus an initBugly entry point. initBugly
 * returns early unless AuthManager reports that the privacy protocol was accepted, and otherwise
 * logs under the bugly tag.
 */
package com.ixtavan.tata.common.manager

import android.content.Context

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog

object SdkManager {
    private const val BUGLY_PROD_APP_ID = "<BUGLY_PROD_APP_ID>"
    private const val BUGLY_PROD_APP_KEY = "<BUGLY_PROD_APP_KEY>"
    private const val BUGLY_TEST_APP_ID = "<BUGLY_TEST_APP_ID>"
    private const val BUGLY_TEST_APP_KEY = "<BUGLY_TEST_APP_KEY>"

    /**
     * Only runs after the user has accepted the privacy protocol.
     * @param context Context
     */
    fun initBugly(context: Context, isMainProcess: Boolean) {
        // The check runs on every call, so a call made after the user consents gets past this
        // guard.
        if (!AuthManager.getInstance().privateProtocol) {
            return
        }
        Blog.d("bugly", "initBugly")
        AppConfig.versionInfo.apkType == "prod"
    }
}
