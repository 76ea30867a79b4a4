/*
 * When LiveNetworkMonitor reports no connection, shows the connect-fail toast and throws
 * NoNetworkException instead of sending the request. Otherwise the request passes through
 * unchanged.
 */
package com.ixtavan.tata.common.http

import com.ixtavan.tata.common.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.LiveNetworkMonitor
import com.ixtavan.tata.library.http.exception.NoNetworkException
import com.ixtavan.tata.library.utils.showToast
import okhttp3.Interceptor
import okhttp3.Response

class NetworkErrorInterceptor : Interceptor {
    val TAG = javaClass.name

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!LiveNetworkMonitor.INSTANCE.isConnected()) {
            showToast(AppConfig.application.getString(R.string.common_connect_fail))
            throw NoNetworkException(AppConfig.application.getString(R.string.common_connect_fail))
        }

        return chain.proceed(chain.request())
    }

}
