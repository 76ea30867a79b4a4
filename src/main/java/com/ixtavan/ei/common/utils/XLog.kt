/*
 * Routes log lines to two places: the Android console, once openLog has been called, and GTLog's
 * on-disk log whenever file logging is on, which it is by default. init stores the app, user,
 * device and version fields. openFileLog then builds those fields into the GTLog config, so init
 * should run first. After that, setUserId changes only the user id that sendLog adds to its JSON.
 * sendLog wraps a message with the platform and user id as JSON, and sendNativeMethod feeds it a
 * serialised map. uploadFile asks GTLog to upload the stored logs and reports the outcome through
 * a callback.
 */
package com.ixtavan.ei.common.utils

import android.util.Log
import com.ixtavan.ei.common.config.AppConfig
import com.bjhl.hubble.sdk.utils.GsonUtil
import com.callaria.gtlog.GTLog
import com.callaria.gtlog.GTLogConfig
import com.callaria.gtlog.UploadParams
import java.io.File

object XLog {

    /**
     * Tag used by every overload that takes only content or a Throwable.
     */
    const val TAG = "yjtata"


    private var mBuildDebug = false
    /**
     * Controls console output only; openLog sets it and nothing here clears it.
     */
    private var mOpenLog = false
    private var mAppId = ""
    private var mUserId = ""
    private var mDeviceId = ""
    private var mBuildVersion = ""
    private var mAppVersion = ""
    /**
     * Starts true, so GTLog calls are attempted even before openFileLog has run; each of those
     * calls sits in a try block that prints and swallows failures.
     */
    private var mOpenFileLog = true

    fun init(
        isBuildDebug: Boolean,
        appId: String,
        userId: String,
        deviceId: String,
        buildVersion: String,
        appVersion: String
    ) {
        mBuildDebug = isBuildDebug
        mAppId = appId
        mUserId = userId
        mDeviceId = deviceId
        mBuildVersion = buildVersion
        mAppVersion = appVersion
        Log.e("mDeviceId", mDeviceId)

    }

    fun openLog() {
        mOpenLog = true
    }

    /**
     * Creates the app_log folder under internal files storage if it is missing, then initialises
     * GTLog to keep logs there for logCacheDays days. The cache path falls back to the internal
     * cache dir when there is no external cache dir. Init failures are printed, not thrown.
     */
    fun openFileLog(logCacheDays: Int) {
        mOpenFileLog = true
        val file = File(AppConfig.application.filesDir?.absolutePath + File.separator + "app_log")
        if (!file.exists()) {
            file.mkdirs()
        }
        val config: GTLogConfig = GTLogConfig.Builder()
            .appId(mAppId)
            .appVersion(mAppVersion)
            .deviceId(mDeviceId)
            .userId(mUserId)
            .pushId("")
            .cachePath(AppConfig.application.externalCacheDir?.absolutePath?:AppConfig.application.cacheDir.absolutePath)
            .path(file.absolutePath) // 日志本地保存目录
            .keepDays(logCacheDays) // 日志保存时长（天）
            .maxSize(10) // 本地日志最大缓存空间
            .debug(false) // 是否输出控制台日志
            .testEnv(false)
            .build()
        try {
            GTLog.init(
                AppConfig.application,
                config
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Every level works this way: console output when mOpenLog is set and, independently, a GTLog
     * write when mOpenFileLog is set.
     */
    fun i(tag: String, content: String) {
        if (mOpenLog)
            Log.i(tag, content)

        if (mOpenFileLog)
            try {
                GTLog.i(tag, content)
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    fun i(content: String) {
        i(TAG, content)
    }

    fun v(tag: String, content: String) {
        if (mOpenLog)
            Log.v(tag, content)

        if (mOpenFileLog)
            try {
                // The verbose line goes to GTLog through w with level 11, the same level that w
                // and sendLog use by default.
                GTLog.w(11, tag, content)
            } catch (e: Exception) {
                e.printStackTrace()
            }

    }

    @JvmStatic
    fun v(content: String) {
        v(TAG, content)
    }

    fun d(tag: String, content: String) {
        if (mOpenLog)
            Log.d(tag, content)

        if (mOpenFileLog)
            try {
                GTLog.d(tag, content)
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    @JvmStatic
    fun d(content: String) {
        d(TAG, content)
    }

    /**
     * Skips the console and writes the message to GTLog twice: first raw, then wrapped in JSON
     * through sendLog.
     */
    fun w(
        tag: String,
        content: String
    ) {

        if (mOpenFileLog)
            try {
                GTLog.w(11, tag, content)
                sendLog(tag, content, 11)
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    /**
     * Serialises the map with Gson and sends it under the nativeMethod tag; this block catches
     * only Error, while sendLog catches its own exceptions.
     */
    fun sendNativeMethod(param: Map<String, Any?> = mapOf()) {
        try {
            sendLog(
                "nativeMethod", GsonUtil.getGson().toJson(param)
            )
        } catch (e: Error) {
            e.printStackTrace()
        }
    }

    /**
     * Maps logLevel to a GTLog level: 1 stays 1, 2 becomes 12, and anything else, including the
     * default 0, becomes 11. For example, sendLog("t", "m", 2) writes at level 12 a JSON object
     * holding logMessage "m", logPlatform 0 and the current mUserId.
     */
    fun sendLog(tag: String, logMessage: String, logLevel: Int = 0, logPlatform: Int = 0) {
        var level: Int
        if(!mOpenFileLog){
            return
        }
        when (logLevel) {
            1 -> {
                level = 1
            }
            2 -> {
                level = 12
            }
            else -> {
                level = 11
            }
        }

        try {
            GTLog.w(
                level,
                tag,
                GsonUtil.getGson().toJson(
                    mapOf(
                        "logMessage" to logMessage,
                        "logPlatform" to logPlatform,
                        "userId" to mUserId,

                        )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun w(content: String) {
        w(TAG, content)
    }

    fun e(tag: String, content: String) {
        if (mOpenLog)
            Log.e(tag, content)

        if (mOpenFileLog)
            try {
                // Errors go to GTLog at level 1, the same value sendLog uses for logLevel 1.
                GTLog.w(1, tag, content)
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    @JvmStatic
    fun e(content: String) {
        e(TAG, content)
    }

    @JvmStatic
    fun e(t: Throwable) = e(TAG, Log.getStackTraceString(t))

    fun setUserId(userId: String) {
        mUserId = userId
    }

    /**
     * Asks GTLog to upload 14 days of stored logs; result receives true from onSuccess and false
     * from onFailure, whose message is also printed to the console.
     */
    fun uploadFile(result: (Boolean) -> Unit = {

    }) {
        val params: UploadParams = UploadParams.Builder()
            .setDays(14)
            .setCallback(object : UploadParams.UploadCallback {

                override fun onSuccess(msg: String) {
                    result.invoke(true)

                }

                override fun onFailure(errCode: Int, msg: String) {
                    Log.e("onFailure", msg)
                    result.invoke(false)

                }
            })
            .build()
        GTLog.upload(params)
    }
}
