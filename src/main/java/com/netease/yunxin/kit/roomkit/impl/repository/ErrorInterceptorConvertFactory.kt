/*
 * Retrofit converter factory that wraps the next response-body converter in the chain in an
 * ErrorInterceptorConverter, so decoded results pass through error reporting.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 转换器中的异常拦截器
 *
 * @param httpErrorReporter 请求错误上报器
 */
internal class ErrorInterceptorConvertFactory(
        private val httpErrorReporter: HttpErrorReporter
) : Converter.Factory() {

    override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return try {
            ErrorInterceptorConverter(
                    httpErrorReporter,
                    retrofit.nextResponseBodyConverter(this, type, annotations)
            )
        } catch (e: Throwable) {
            // Returning null tells Retrofit this factory cannot handle the type, so later
            // factories are tried instead.
            null
        }
    }
}
