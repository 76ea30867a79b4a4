/*
 * Adds the auth token, the JSON content type and a set of device and app identity headers to every
 * outgoing OkHttp request, then passes the rebuilt request down the chain. The model, brand,
 * manufacturer and OS release are read from Build once, into companion fields, and URL-encoded on
 * each request by encode. The access token and device id are fetched from their managers on every
 * call.
 */
package com.ixtavan.tata.common.http

import android.os.Build
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.user.DeviceIdManager
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.net.URLEncoder

class HeaderInterceptor(val version: String) : Interceptor {

    companion object {
        const val USER_AGENT = "user-agent"
        const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
        const val CONTENT_TYPE_HEADER_VALUE = "application/json"
        const val AUTHORIZATION_HEADER = "Authorization"
        const val OS_HEADER_KEY = "os"
        const val OS_HEADER_VALUE = "Android"
        const val APP_NAME_HEADER_KEY = "statDevice"
        const val OS_VERSION_KEY = "osVersion"
        const val APP_VERSION_HEADER_KEY = "appVersion"
        const val IMEI_HEADER_KEY = "imei"
        const val DEVICE_HEADER_KEY = "deviceAlias"
        const val MANUFACTURER_HEADER_KEY = "manufacturer"
        const val TOKEN_APPEND = "Bearer "

        /**
         * Model, brand and manufacturer can contain spaces or non-ASCII characters, and OkHttp
         * rejects non-ASCII header values. That is why intercept passes these three through
         * encode.
         */
        val APP_NAME_HEADER_VALUE = Build.MODEL
        var IMEI_VERSION_HEADER_VALUE = ""
        val DEVICE_HEADER_VALUE = Build.BRAND
        val MANUFACTURER_HEADER_VALUE = Build.MANUFACTURER
        val OS_VERSION_VALUE = Build.VERSION.RELEASE
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        // addHeader appends, so if the original request already has any of these names, its value
        // is kept alongside the new one.
        val builder: Request.Builder = chain.request().newBuilder()

        // The token is read here on every request, so a changed token applies to the next call
        // without rebuilding the client.
        builder.addHeader(
            AUTHORIZATION_HEADER,
            "$TOKEN_APPEND${AuthManager.instance.accessToken}"
        )
        builder.addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)

        builder.addHeader(OS_HEADER_KEY, OS_HEADER_VALUE)
        // For example, a model "Pixel 7" is sent as "Pixel+7", because URLEncoder turns spaces
        // into plus signs.
        builder.addHeader(APP_NAME_HEADER_KEY, encode(APP_NAME_HEADER_VALUE))
        builder.addHeader(APP_VERSION_HEADER_KEY, version)
        builder.addHeader(IMEI_HEADER_KEY, DeviceIdManager.instance.deviceId)
        builder.addHeader(DEVICE_HEADER_KEY, encode(DEVICE_HEADER_VALUE))
        builder.addHeader(MANUFACTURER_HEADER_KEY, encode(MANUFACTURER_HEADER_VALUE))

        // The user agent's suffix comes from AppConfig.versionInfo.name, while appVersion comes
        // from the constructor argument.
        val userAgent = String.format("LingXi-android-ei-%s", AppConfig.versionInfo.name)
        builder.addHeader(USER_AGENT, userAgent)
        builder.addHeader(OS_VERSION_KEY, OS_VERSION_VALUE)

        return chain.proceed(builder.build())
    }

    /**
     * If URLEncoder throws, the error is logged and the raw value is returned, so the header is
     * still sent.
     */
    private fun encode(value: String): String {
        var temp = value
        try {
            temp = URLEncoder.encode(value, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e("encode error: ${e.message}")
        }

        return temp
    }
}
