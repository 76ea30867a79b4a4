/*
 * Three conversion states, declared in the order NOT_STARTED, ACTIVE, COMPLETED.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal enum class HttpConversionState {
    NOT_STARTED,
    ACTIVE,
    COMPLETED,
}
