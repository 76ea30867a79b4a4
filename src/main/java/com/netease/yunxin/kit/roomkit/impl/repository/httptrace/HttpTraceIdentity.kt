package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

/**
 * Human-facing logical call identity paired with a per-transport HTTP serial number.
 */
internal data class HttpTraceIdentity(
    val callId: String,
    val httpCallNo: Int
)
