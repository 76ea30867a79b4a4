/*
 * Classifies why an HTTP attempt was made: first try, retry after failure, or follow-up request.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal enum class HttpAttemptKind {
    FIRST,
    RETRY_AFTER_REQUEST_FAILURE,
    RETRY_AFTER_RESPONSE_FAILURE,
    FOLLOW_UP_REDIRECT,
    FOLLOW_UP_AUTH,
    FOLLOW_UP_PROXY_AUTH,
    FOLLOW_UP_RETRYABLE_STATUS,
    UNKNOWN_FOLLOW_UP,
}
