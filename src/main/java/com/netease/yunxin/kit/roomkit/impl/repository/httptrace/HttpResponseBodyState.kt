/*
 * States in which a traced HTTP response body can be recorded.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal enum class HttpResponseBodyState {
  UNKNOWN,
  ABSENT,
  WRAPPED,
  CLOSED
}
