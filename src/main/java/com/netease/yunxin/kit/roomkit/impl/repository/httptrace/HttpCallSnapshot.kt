/*
 * Immutable record of one traced HTTP call: timing, outcome, status code, attempt, retry and
 * follow-up counts, route and attempt lists, DNS data, and network state at start and end. Every
 * field after attempts has a default, so callers may leave those out.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

/**
 * routeCount defaults to the size of routes as passed, so a three-item list gives 3, and both
 * network snapshots default to NoOpHttpNetworkStateProvider.snapshot().
 */
internal data class HttpCallSnapshot(
    val callId: String,
    val httpCallNo: Int,
    val method: String,
    val totalMillis: Long,
    val dispatchWaitMillis: Long?,
    val slow: Boolean,
    val result: HttpTraceResult,
    val statusCode: Int?,
    val requestId: String?,
    val attemptCount: Int,
    val retryCount: Int,
    val followUpCount: Int,
    val truncated: Boolean,
    val routes: List<HttpRouteSnapshot>,
    val attempts: List<HttpAttemptSnapshot>,
    val routeCount: Int = routes.size,
    val failureType: String? = null,
    val dnsMillis: Long? = null,
    val dnsResults: List<String> = emptyList(),
    val networkStart: HttpNetworkSnapshot = NoOpHttpNetworkStateProvider.snapshot(),
    val networkEnd: HttpNetworkSnapshot = NoOpHttpNetworkStateProvider.snapshot(),
    val networkChanged: Boolean = false,
    val networkEvents: List<HttpNetworkTransition> = emptyList(),
    val networkEventsTruncated: Boolean = false,
    val droppedReportsBefore: Long = 0L,
)
