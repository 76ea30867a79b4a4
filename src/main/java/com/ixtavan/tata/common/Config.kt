/*
 * Sets up app configuration. AppConfig.init runs first, then the current user's display number
 * becomes AppConfig.userId, and then two header interceptors built from the version name are
 * added.
 */
package com.ixtavan.tata.common

import android.app.Application

import com.ixtavan.tata.common.http.IxtavanHeaderInterceptor
import com.ixtavan.tata.common.http.HeaderInterceptor
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.config.AppConfig

/**
 * 配置类
 * 主要负责一些配置的初始化等
 */
object Config {

    fun init(application: Application, versionInfo: AppConfig.VersionInfo) {
        AppConfig.init(application, versionInfo)
        AppConfig.userId = AuthManager.getInstance().currentUserInfo.displayNumber
        AppConfig.addInterceptor(HeaderInterceptor(versionInfo.name))
        AppConfig.addIxtavanInterceptor(IxtavanHeaderInterceptor(versionInfo.name))

    }
}
