/*
 * Decodes a response body through a delegate converter and reports every decoded NEResult's code,
 * message and request id to HttpErrorReporter, whatever the code. It also marks the start and end
 * of decoding on the trace context consumed for this response. Any failure in the tracing calls is
 * swallowed, so it never changes the decoded value or the exception decoding throws.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.repository.httptrace.TraceResponseBodyContext

import okhttp3.ResponseBody

import retrofit2.Converter

internal class ErrorInterceptorConverter(
        private val httpErrorReporter: HttpErrorReporter,
        private val proxy: Converter<ResponseBody, Any>
) : Converter<ResponseBody, Any?> {

    override fun convert(value: ResponseBody): Any? {
        var ret: Any? = null
        val traceResponseBody = TraceResponseBodyContext.consume()
        try {
            traceResponseBody?.conversionStart()
        } catch (e: Throwable) {
            // do nothing
        }
        try {
            ret = proxy.convert(value)
            if (ret is NEResult<*>) {
                httpErrorReporter.reportHttpErrorEvent(
                        HttpErrorReporter.ErrorEvent(ret.code, ret.msg, ret.requestId)
                )
            }
        } finally {
            try {
                // Runs even when decoding throws; ret is then null, so a null request id is
                // passed.
                traceResponseBody?.conversionEnd(((ret as? NEResult<*>)?.requestId))
            } catch (e: Throwable) {
                // do nothing
            }
        }
        return ret
    }
}
