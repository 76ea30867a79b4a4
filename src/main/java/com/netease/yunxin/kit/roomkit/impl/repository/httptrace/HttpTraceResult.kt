/*
 * Outcome states of a traced call, logged in lowercase by the formatter.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal enum class HttpTraceResult {
    ACTIVE,
    SUCCESS,
    FAILED,
    CANCELED
}
