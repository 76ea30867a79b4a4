/*
 * Holds one HTTP attempt's record: attempt and route numbers, connection details, phase timings in
 * milliseconds, byte counts and outcome.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

/**
 * Snapshots compare by value as a data class; timings and connection fields are nullable, while
 * byte counts are not.
 */
internal data class HttpAttemptSnapshot(
  val attemptNo: Int,
  val attemptKind: HttpAttemptKind,
  val attemptTotalMillis: Long?,
  val routeNo: Int,
  val connectionId: String?,
  val connectionReused: Boolean?,
  val protocol: String?,
  val dnsMillis: Long?,
  val connectMillis: Long?,
  val tlsMillis: Long?,
  val result: HttpAttemptResult,
  val requestWriteMillis: Long?,
  val requestBytes: Long,
  val responseHeadersWaitMillis: Long?,
  val statusCode: Int?,
  val requestId: String?,
  val failureType: String?,
  val responseBytes: Long,
)
