/*
 * Adapts the AppLog SDK to the provider interface. init builds an InitConfig with auto-tracking,
 * OAID and SDK logging turned off, sends SDK log lines to Blog, and disables encryption and
 * compression. Auto-start copies AuthManager's privateProtocol at init time. When that is false,
 * collection begins only once onUserAgreedToPrivacyPolicy calls AppLog.start().
 */
package com.ixtavan.tata.common.analytics.providers

import android.content.Context

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.utils.Blog
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig

import org.json.JSONException
import org.json.JSONObject

class DataFinderProvider : IAnalyticsProvider {

    private val TAG = "DataFinder"

    override fun sendEvent(eventId: String, parameters: Map<String, String>?) {
        val param = JSONObject()
        try {
            // Null parameters send an empty JSON object. If put throws, copying stops, but the
            // event is still sent with the pairs copied so far.
            parameters?.forEach {
                param.put(it.key, it.value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AppLog.onEventV3(eventId, param)
    }

    override fun init(context: Context, version: String) {
        val config = InitConfig(
            /* appId = */ "YOUR_DATAFINDER_APP_ID",
            /* channel = */ "lingxi"
        )
        config.uriConfig = UriConfig.createByDomain(
            /* domain = */ "https://gator.volces.com",
            /* loadDomain = */ null
        )
        config.autoStart = AuthManager.getInstance().privateProtocol
        config.isAutoTrackEnabled = false
        config.setLogEnable(false)
        config.isOaidEnabled = false
        // An error is logged by its message, or by "error" when the message is null; every other
        // line logs at debug level.
        config.setLogger { s, e ->
            if (e != null) {
                Blog.e(TAG, e.message ?: "error")
            } else {
                Blog.d(TAG, s)
            }
        }
        AppLog.setEncryptAndCompress(false)

        AppLog.init(context, config)
    }

    override fun setUserId(userId: String?) {
        AppLog.setUserUniqueID(userId)
    }

    override fun onUserAgreedToPrivacyPolicy() {
        AppLog.start()
    }
}
