/*
 * Forwards a log entry from the React Native side to XLog and resolves right away. Missing text
 * fields are sent as empty strings.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.ei.common.utils.XLog
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast

/**
 * SeedX日志Action
 */
object SeedXLogAction : TaTaMethodAction {

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        val tag = params["tag"].cast<String?>().orEmpty()
        val logMessage = params["logMessage"].cast<String?>().orEmpty()
        // A missing level is sent as 0 and a missing platform as 1.
        val logLevel = params["logLevel"].cast<Int?>() ?: 0
        val logPlatform = params["logPlatform"].cast<Int?>() ?: 1
        XLog.sendLog(tag, logMessage, logLevel, logPlatform)
        success(promise)
    }

}
