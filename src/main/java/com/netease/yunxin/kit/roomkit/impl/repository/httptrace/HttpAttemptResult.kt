package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

/**
 * States of one HTTP attempt: active, succeeded, failed, or canceled.
 */
internal enum class HttpAttemptResult {
    ACTIVE,
    SUCCESS,
    REQUEST_FAILED,
    RESPONSE_FAILED,
    CANCELED,
}
