/*
 * Immutable record of one route attempt: connection reuse, protocol, DNS results with count and
 * truncation flag, remote IP, phase timings and outcome.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal data class HttpRouteSnapshot(
  val routeNo: Int,
  val connectionId: String?,
  val connectionReused: Boolean,
  val protocol: String?,
  val dnsMillis: Long?,
  val dnsResultCount: Int,
  val dnsResults: List<String>,
  val dnsTruncated: Boolean,
  val remoteIp: String?,
  val connectMillis: Long?,
  val tlsMillis: Long?,
  val result: HttpRouteResult,
  val failureType: String?
)
