/*
 * Configures and starts the Bugly crash and ANR reporter with a device id, user id, model and
 * channel, then records the startup through SPUtils.
 */
package com.ixratro.aigcstar.tata.utils

import android.os.Build
import com.ixtavan.ei.common.config.AppConfig
import com.ixratro.aigcstar.tata.rnmodule.action.AppParameterAction
import com.tencent.bugly.library.Bugly
import com.tencent.bugly.library.BuglyBuilder
import com.tencent.bugly.library.BuglyLogLevel

object BuglyUtils {
    fun init() {
        val builder = BuglyBuilder("YOUR_BUGLY_APP_ID", "YOUR_BUGLY_APP_KEY")
        // An empty Android ID is turned into null so the stored uuid is used instead.
        builder.uniqueId = OaIdUtils.androidId()
            .ifEmpty() { null } ?: OaIdUtils.uuid
        // Null when no user info is stored.
        builder.userId = SPUtils.getUserInfo()?.userId
        builder.deviceModel = Build.MODEL
        builder.appChannel = AppParameterAction.channelBrand
        builder.logLevel = BuglyLogLevel.LEVEL_DEBUG
        builder.enableAllThreadStackCrash = true
        builder.enableAllThreadStackAnr = true
        builder.enableCrashProtect = true
        builder.debugMode = false
        Bugly.init(AppConfig.application, builder)
        SPUtils.updateBugly()
    }
}
