/*
 * Outcomes recorded for one route attempt: active, connected or failed.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal enum class HttpRouteResult {
  ACTIVE,
  CONNECTED,
  FAILED
}
