/*
 * Holds app-wide setup: init stores the Application and app id and also copies the id into
 * WXConstants.APP_ID. Both getters throw until init has run, so init must come first. The object
 * also keeps a lazily created main-thread Handler, a debug flag and an append-only list of OkHttp
 * interceptors.
 */
package com.ixtavan.ei.common.config

import android.app.Application
import android.os.Handler
import android.os.Looper

import com.ixtavan.tata.wxapi.WXConstants

import okhttp3.Interceptor

object AppConfig {
    val handler by lazy { Handler(Looper.getMainLooper()) }

    private lateinit var app: Application
    private var id: String = ""

    val application: Application
        @JvmName("application") get() = getApplication()
    val appId: String
        @JvmName("appId") get() = getAppId()

    private val mutableInterceptors = mutableListOf<Interceptor>()
    /**
     * Read-only view backed by mutableInterceptors, so interceptors added later appear here too.
     */
    val interceptors: List<Interceptor> = mutableInterceptors

    var debug: Boolean = false

    fun init(application: Application, appId: String) {
        AppConfig.app = application
        AppConfig.id = appId
        WXConstants.APP_ID = appId
    }

    fun getApplication(): Application {
        if (!::app.isInitialized) {
            throw RuntimeException("Please init in Application#onCreate first.")
        }
        return app
    }

    /**
     * Also throws after init if an empty appId was passed.
     */
    fun getAppId(): String {
        if (id.isNullOrEmpty()) {
            throw RuntimeException("Please init AppId in Application#onCreate first.")
        }
        return id
    }

    fun openDebug() {
        debug = true
    }

    fun addInterceptor(interceptor: Interceptor) {
        mutableInterceptors.add(interceptor)
    }

    const val TAG = "KotlinMVP"
}
