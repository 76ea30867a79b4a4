/*
 * Turns one HTTP call snapshot into log lines. Each line is the "[HttpTrace]" tag followed by
 * space-separated key=value pairs. format always emits one summary line. Only when the call was
 * slow or did not succeed does it add one line per route and then one per attempt. Each of those
 * repeats callId and httpCallNo so it can be matched to its summary. A null timing prints as
 * "not_started" and any other null field as "not_available", so every key stays present on every
 * line.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.util.Locale

/**
 * Formats a snapshot into one mandatory summary line and optional detail lines.
 */
internal object HttpTraceFormatter {
    fun format(snapshot: HttpCallSnapshot): List<String> = buildList {
        add(formatSummary(snapshot))
        // Fast successful calls log only the summary. ACTIVE, FAILED and CANCELED results all
        // count as non-success here and bring in the detail lines, with routes listed before
        // attempts.
        if (snapshot.slow || snapshot.result != HttpTraceResult.SUCCESS) {
            snapshot.routes.forEach { add(formatRoute(snapshot.callId, snapshot.httpCallNo, it)) }
            snapshot.attempts.forEach { add(formatAttempt(snapshot.callId, snapshot.httpCallNo, it)) }
        }
    }

    private fun formatSummary(snapshot: HttpCallSnapshot): String = buildString {
        append("[HttpTrace] type=summary")
        append(" callId=${snapshot.callId}")
        append(" httpCallNo=${snapshot.httpCallNo}")
        append(" method=${snapshot.method}")
        append(" totalMs=${snapshot.totalMillis}")
        append(" dispatchWaitMs=${snapshot.dispatchWaitMillis ?: "not_started"}")
        append(" networkStart=${formatNetworkSnapshot(snapshot.networkStart)}")
        append(" networkEnd=${formatNetworkSnapshot(snapshot.networkEnd)}")
        append(" networkChanged=${snapshot.networkChanged}")
        // Events are joined in list order with ">". For example, two events print as
        // "X(...)>Y(...)", each side being a formatted network snapshot. An empty list prints
        // "none" rather than leaving the value blank.
        val networkEvents = snapshot.networkEvents
            .joinToString(separator = ">") { formatNetworkSnapshot(it.snapshot) }
            .ifEmpty { "none" }
        append(" networkEvents=$networkEvents")
        append(" networkEventsTruncated=${snapshot.networkEventsTruncated}")
        append(" attempts=${snapshot.attemptCount}")
        append(" retries=${snapshot.retryCount}")
        append(" followUps=${snapshot.followUpCount}")
        append(" routes=${snapshot.routeCount}")
        append(" status=${snapshot.statusCode ?: "not_available"}")
        append(" result=${snapshot.result.logValue()}")
        append(" failure=${snapshot.failureType ?: "not_available"}")
        append(" dnsMs=${snapshot.dnsMillis ?: "not_started"}")
        // An empty DNS result list prints "not_available", the same token a null field gets. A
        // non-empty list is comma-joined, e.g. two addresses give "a,b".
        append(" dnsResults=${snapshot.dnsResults.takeIf { it.isNotEmpty() }?.joinToString(",") ?: "not_available"}")
        append(" slow=${snapshot.slow}")
        append(" requestId=${snapshot.requestId ?: "not_available"}")
        append(" truncated=${snapshot.truncated}")
        append(" droppedReportsBefore=${snapshot.droppedReportsBefore}")
    }

    private fun formatAttempt(callId: String, httpCallNo: Int, attempt: HttpAttemptSnapshot): String = buildString {
        append("[HttpTrace] type=attempt")
        append(" callId=$callId")
        append(" httpCallNo=$httpCallNo")
        append(" attemptNo=${attempt.attemptNo}")
        append(" attemptKind=${attempt.attemptKind.logValue()}")
        append(" attemptTotalMs=${attempt.attemptTotalMillis ?: "not_started"}")
        append(" routeNo=${attempt.routeNo}")
        append(" connectionId=${attempt.connectionId ?: "not_available"}")
        // On attempts the reuse flag is nullable and falls back to "not_available". The route line
        // at 78 prints its reuse flag as it is, with no fallback.
        append(" reused=${attempt.connectionReused ?: "not_available"}")
        append(" protocol=${attempt.protocol ?: "not_available"}")
        append(" dnsMs=${attempt.dnsMillis ?: "not_started"}")
        append(" connectMs=${attempt.connectMillis ?: "not_started"}")
        append(" tlsMs=${attempt.tlsMillis ?: "not_started"}")
        append(" status=${attempt.statusCode ?: "not_available"}")
        append(" requestId=${attempt.requestId ?: "not_available"}")
        append(" requestWriteMs=${attempt.requestWriteMillis ?: "not_started"}")
        append(" requestBytes=${attempt.requestBytes}")
        append(" responseHeadersWaitMs=${attempt.responseHeadersWaitMillis ?: "not_started"}")
        append(" responseBytes=${attempt.responseBytes}")
        append(" result=${attempt.result.logValue()}")
        append(" failure=${attempt.failureType ?: "not_available"}")
    }

    private fun formatRoute(callId: String, httpCallNo: Int, route: HttpRouteSnapshot): String = buildString {
        append("[HttpTrace] type=route")
        append(" callId=$callId")
        append(" httpCallNo=$httpCallNo")
        append(" routeNo=${route.routeNo}")
        append(" connectionId=${route.connectionId ?: "not_available"}")
        append(" reused=${route.connectionReused}")
        append(" protocol=${route.protocol ?: "not_available"}")
        append(" dnsMs=${route.dnsMillis ?: "not_started"}")
        append(" dnsResultCount=${route.dnsResultCount}")
        // Empty results collapse to "not_available". dnsResultCount and dnsTruncated are printed
        // separately, so the listed results can be fewer than the count.
        append(" dnsResults=${route.dnsResults.takeIf { it.isNotEmpty() }?.joinToString(",") ?: "not_available"}")
        append(" dnsTruncated=${route.dnsTruncated}")
        append(" remoteIp=${route.remoteIp ?: "not_available"}")
        append(" connectMs=${route.connectMillis ?: "not_started"}")
        append(" tlsMs=${route.tlsMillis ?: "not_started"}")
        append(" result=${route.result.logValue()}")
        append(" failure=${route.failureType ?: "not_available"}")
    }

    /**
     * The summary line uses this for the start snapshot, the end snapshot and every network event.
     */
    internal fun formatNetworkSnapshot(snapshot: HttpNetworkSnapshot): String {
        // NOT_AVAILABLE becomes the bare token with no parentheses. Any other type prints as
        // type(id=..,validated=..,metered=..), and each of the three fields falls back to
        // "not_available" on its own.
        if (snapshot.type == HttpNetworkType.NOT_AVAILABLE) {
            return "not_available"
        }
        return buildString {
            append(snapshot.type.logValue())
            append("(")
            append("id=${snapshot.networkId ?: "not_available"}")
            append(",validated=${snapshot.validated ?: "not_available"}")
            append(",metered=${snapshot.metered ?: "not_available"}")
            append(")")
        }
    }

    /**
     * Locale.US keeps lowercasing independent of the device locale, so SUCCESS always logs as
     * "success".
     */
    private fun Enum<*>.logValue(): String = name.lowercase(Locale.US)
}
