/*
 * Adds a bearer authorization header, a JSON content type and a user agent carrying the app
 * version name to each request that passes through an OkHttp client.
 */
package com.ixtavan.tata.common.http

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.config.AppConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * HeaderIntercepter
 */
class IxtavanHeaderInterceptor(val version: String) : Interceptor {
    val TAG = javaClass.name

    companion object {
        const val AUTHORIZATION_HEADER = "Authorization"    //授权key
        const val TOKEN_APPEND = "Bearer "
        const val USER_AGENT_HEADER_KEY = "User-Agent"
        const val CONTENT_TYPE_HEADER_KEY = "Content-Type"  //请求数据格式
        const val CONTENT_TYPE_HEADER_VALUE = "application/json"  //请求数据格式
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read from AuthManager on every request, so a new token takes effect without
        // rebuilding the client.
        val builder = chain.request().newBuilder()
        //添加请求头信息
        builder.addHeader(AUTHORIZATION_HEADER, TOKEN_APPEND + AuthManager.instance.accessToken)
        builder.addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)
        // addHeader appends rather than replaces, so a User-Agent already set on the request stays
        // beside this one.
        builder.addHeader(
            USER_AGENT_HEADER_KEY,
            String.format("LingXi-android-ei-%s", AppConfig.versionInfo.name)
        )

        return chain.proceed(builder.build())
    }
}
