/*
 * Passes a TraceResponseBody from source() to later code on the same thread, held weakly per
 * thread.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.lang.ref.WeakReference

internal object TraceResponseBodyContext {
    private val current = ThreadLocal<WeakReference<TraceResponseBody>>()

    fun publish(body: TraceResponseBody) {
        current.set(WeakReference(body))
    }

    fun consume(): TraceResponseBody? {
        val body = current.get()?.get()
        current.remove()
        return body
    }

    /**
     * Leaves a newer body published on this thread untouched.
     */
    fun clear(body: TraceResponseBody) {
        if (current.get()?.get() === body) {
            current.remove()
        }
    }
}
