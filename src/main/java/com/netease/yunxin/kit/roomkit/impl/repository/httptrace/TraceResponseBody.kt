/*
 * Wraps an OkHttp response body so its trace learns when the body is opened, converted and closed.
 * Each event updates the trace and then calls onStateChanged. Opening the source also publishes
 * the body to TraceResponseBodyContext for converter code on the same thread.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

internal class TraceResponseBody(
    private val delegate: ResponseBody,
    private val trace: HttpCallTrace,
    private val onStateChanged: () -> Unit
) : ResponseBody() {
    private val traceSource: BufferedSource by lazy {
        object : ForwardingSource(delegate.source()) {
            /**
             * The finally block clears the context, marks the trace closed and notifies even when
             * closing the delegate throws.
             */
            override fun close() {
                try {
                    super.close()
                } finally {
                    TraceResponseBodyContext.clear(this@TraceResponseBody)
                    trace.responseBodyClosed()
                    onStateChanged()
                }
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun source(): BufferedSource {
        TraceResponseBodyContext.publish(this)
        return traceSource
    }

    fun conversionStart() {
        trace.conversionStart()
        onStateChanged()
    }

    fun conversionEnd(requestId: String) {
        trace.conversionEnd(requestId)
        onStateChanged()
    }
}
