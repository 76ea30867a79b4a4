package com.ixratro.aigcstar.tata.utils

import com.ixratro.aigcstar.tata.BuildConfig
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.tata.common.analytics.providers.DataFinderProvider

/**
 * Rangers (DataFinder) AppLog for the host: started once the SDKs are set going.
 */
object RangersAppLogUtils {
    private var devToolsFloating = false

    fun init() {
        DataFinderProvider().init(AppConfig.application, BuildConfig.VERSION_NAME)
    }

    /**
     * Keeps the dev-tools floating switch JS sets and answers with it.
     */
    fun setRangersDevToolsFloatingEnabled(enabled: Boolean): Map<String, Any?> {
        devToolsFloating = enabled
        return mapOf("enabled" to devToolsFloating)
    }
}
