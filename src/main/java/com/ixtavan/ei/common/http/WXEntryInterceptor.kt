/*
 * OkHttp interceptor that adds one header to each outgoing request before passing it on.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.user.AuthManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class WXEntryInterceptor : Interceptor {
    /**
     * 给Request添加token header。
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()

        // The header name is the WXURL constant, and its value is AuthManager's current token,
        // read again on every request.
        request.addHeader(WXURL, AuthManager.instance.token)

        return chain.proceed(request.build())
    }

    companion object {
        const val WXURL = "https://api.weixin.qq.com"
    }
}
