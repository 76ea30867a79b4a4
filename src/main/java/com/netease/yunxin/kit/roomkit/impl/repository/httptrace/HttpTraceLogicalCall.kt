package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.util.concurrent.atomic.AtomicInteger

/** Represents a logical request while preserving a separate serial per HTTP transport. */
internal class HttpTraceLogicalCall(
    val callId: String,
    private val nextHttpCallNo: AtomicInteger = AtomicInteger()
) {
    /**
     * The first identity is numbered 1. The atomic counter keeps numbers unique across threads.
     */
    fun nextHttpIdentity(): HttpTraceIdentity = HttpTraceIdentity(callId, nextHttpCallNo.incrementAndGet())
}
