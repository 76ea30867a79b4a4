/*
 * Holds process-wide app state as a singleton: the Application, version info, backend environment
 * code, debug flag, HTTP interceptor lists and a video cache proxy. init must run first. It stores
 * the Application and VersionInfo, then checkFirstRun compares the saved version name, then
 * initEnv maps the current BackendEnv host to an ENV_ constant. Everything that reaches
 * getApplication, including preferences and the proxy, throws until init has run.
 */
package com.ixtavan.tata.library.config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.http.ENV_HOST
import com.danikula.videocache.HttpProxyCacheServer
import okhttp3.Interceptor
import kotlin.jvm.JvmStatic

object AppConfig {

    const val TAG = "AppConfig"

    const val ENV_DEV = 0
    const val ENV_TEST = 1
    const val ENV_BETA = 2
    const val ENV_PRO = 3
    @JvmField
    var currentEnv = ENV_PRO
    var isFirstRun = false
    private const val COMMON_SP_NAME = "lingxi"
    private const val KEY_VERSION = "version"

    private var app: Application? = null

    val application: Application
        /**
         * Exposed to Java as application(), and throws through getApplication if read before init.
         */
        @JvmName("application") get() = getApplication()
    lateinit var versionInfo: VersionInfo
    val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    var debug = false
    val start = System.currentTimeMillis()
    private var proxyServer: HttpProxyCacheServer? = null
    /**
     * Built on first read and kept in proxyServer for later reads, so it needs init to have stored
     * the Application.
     */
    val proxy: HttpProxyCacheServer
        get() {
            var proxy = proxyServer
            if (proxy == null) {
                proxy = newProxy()
                proxyServer = proxy
            }
            return proxy
        }

    /**
     * 当前登录的用户
     */
    var userId = ""

    /**
     * These lists only collect interceptors, appended in call order by addInterceptor and
     * addIxtavanInterceptor, with duplicates kept.
     */
    val interceptors = mutableListOf<Interceptor>()
    val ixtavanInterceptors = mutableListOf<Interceptor>()


    private fun newProxy(): HttpProxyCacheServer {
        // The first three factors multiply as Int to 1073741824, then 2L promotes the product to
        // Long, giving 2147483648 without Int overflow.
        return HttpProxyCacheServer.Builder(application)
                .maxCacheSize(1024 * 1024 * 1024 * 2L)       // 2 Gb for cache
                .build()
    }

    fun init(application: Application, versionInfo: VersionInfo) {
        this.app = application
        this.versionInfo = versionInfo
        // checkFirstRun reads versionInfo.name, so both assignments must come before it.
        checkFirstRun()
        initEnv()
    }

    fun getSharedPreferences(name: String): SharedPreferences {
        return getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getIsolatedSharedPreferences(name: String): SharedPreferences {
        // For example, name "notes", userId "u1" and host name "X" give the file "notes_u1_X", so
        // each user and backend keeps separate data.
        return getSharedPreferences(name + "_" + userId + "_" + BackendEnv.getInstance().HOST.name)
    }

    private fun initEnv() {
        // The first match wins, and any host matching none of the three, mock included, becomes
        // ENV_DEV.
        currentEnv = when {
            isProduceEnv() -> ENV_PRO
            isBetaEnv() -> ENV_BETA
            isTestEnv() -> ENV_TEST
            else -> ENV_DEV
        }
    }

    @JvmStatic
    fun getApplication() = app
            ?: throw RuntimeException("Please init in Application#onCreate first.")

    fun openDebug() {
        debug = true
    }

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    fun addIxtavanInterceptor(interceptor: Interceptor) {
        ixtavanInterceptors.add(interceptor)
    }


    fun isProduceEnv(): Boolean {
        // TextUtils.equals counts two nulls as equal and null against non-null as different.
        return TextUtils.equals(BackendEnv.getInstance().HOST.apiUrl, ENV_HOST.URL_HOST_PROD.apiUrl)
    }

    fun isBetaEnv(): Boolean {
        return TextUtils.equals(BackendEnv.getInstance().HOST.apiUrl, ENV_HOST.URL_HOST_BETA.apiUrl)
    }

    fun isTestEnv(): Boolean {
        return TextUtils.equals(BackendEnv.getInstance().HOST.apiUrl, ENV_HOST.URL_HOST_TEST.apiUrl)
    }

    fun isDevEnv(): Boolean {
        return TextUtils.equals(BackendEnv.getInstance().HOST.apiUrl, ENV_HOST.URL_HOST_DEV.apiUrl)
    }

    fun isMockEnv(): Boolean {
        return TextUtils.equals(BackendEnv.getInstance().HOST.apiUrl, ENV_HOST.MOCK.apiUrl)
    }

    fun getDefaultSP(): SharedPreferences {
        return getApplication().getSharedPreferences(COMMON_SP_NAME, Context.MODE_PRIVATE)
    }

    private fun checkFirstRun() {
        val sp = getDefaultSP()
        // True whenever the saved name differs from the current one, so it is also true after
        // every version change. Saving the new name makes the next launch of the same version read
        // false.
        isFirstRun = sp.getString(KEY_VERSION, "") != versionInfo.name
        if (isFirstRun) {
            sp.edit()
                    .putString(KEY_VERSION, versionInfo.name)
                    .apply()
        }
    }

    fun isProdApk() = versionInfo.apkType == "prod"

    class VersionInfo(
            val name: String,
            val buildNumber: Int,
            val commitHash: String,
            val apkType: String = "prod"
    )
}
