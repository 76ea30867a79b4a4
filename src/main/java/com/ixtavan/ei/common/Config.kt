/*
 * Forwards app setup to AppConfig.init, passing the Application and app id unchanged.
 */
package com.ixtavan.ei.common

import android.app.Application
import com.ixtavan.ei.common.config.AppConfig

object Config {

    /**
     * 初始化app 信息
     */
    fun init(application: Application, appId: String) {
        AppConfig.init(application, appId)
    }
}
