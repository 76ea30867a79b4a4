/*
 * Builds a timeline of one HTTP call from event callbacks (call start, DNS, connect, TLS,
 * connection acquisition, request and response phases, failure, cancel, end) and turns it into an
 * immutable HttpCallSnapshot. Every public callback except markFlushed is @Synchronized, so events
 * arriving on different threads update the shared fields under the instance lock. DNS, connect,
 * TLS and reuse values are staged on the trace and copied into a MutableHttpAttempt when
 * requestHeadersStart opens the next attempt. The kind of that attempt comes from the previous
 * attempt's result and status code. Attempt and route lists are capped and set truncated when
 * full, and takeReportSnapshotIfReady hands out a snapshot at most once, after callEnd or
 * callFailed and once the response body and conversion have settled.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All timestamps come from clock; slowThresholdMillis is compared with the call's total time, and
 * networkStart's version is compared with the history's end version to flag a network change.
 */
internal class HttpCallTrace(
    val callId: String,
    val httpCallNo: Int = 1,
    val method: String,
    private val slowThresholdMillis: Long,
    private val clock: MonotonicClock = SystemMonotonicClock,
    val networkStart: HttpNetworkSnapshot = NoOpHttpNetworkStateProvider.snapshot(),
) {

    /**
     * Stays null until callStart; snapshot then substitutes the current time for both ends, so the
     * total is about zero.
     */
    private var startNanos: Long? = null
    private var endNanos: Long? = null

    /**
     * Capped at MAX_ATTEMPTS; attempts past the cap are counted but not stored.
     */
    private val attempts = mutableListOf<MutableHttpAttempt>()
    private val routes = mutableListOf<MutableHttpRoute>()
    /**
     * Can point at a route that was not added to routes because the cap was reached, so route
     * updates still land on it without being reported.
     */
    private var currentRoute: MutableHttpRoute? = null

    /**
     * Counts every attempt, stored or not; currentAttempt only matches a stored attempt whose
     * attemptNo equals this, so from the ninth attempt on, per-attempt events are dropped.
     */
    private var attemptCount = 0
    private var retryCount = 0
    private var followUpCount = 0
    /**
     * Incremented by each connectStart and by each pooled route in connectionAcquired, so it
     * numbers routes in the order they appear.
     */
    private var routeNo = 0
    /**
     * This field and the five after it are staged for the next attempt and copied into it by
     * requestHeadersStart.
     */
    private var connectionId: String? = null
    private var protocol: String? = null
    private var connectionReused: Boolean? = null
    private var dnsMillis: Long? = null
    private var connectMillis: Long? = null
    private var tlsMillis: Long? = null
    private var statusCode: Int? = null
    private var requestId: String? = null

    private var truncated: Boolean = false
    private var networkTerminated: Boolean = false

    private var result = HttpTraceResult.ACTIVE
    private var failureType: String? = null

    /**
     * Tracks the latest attempt's result even when that attempt was not stored; nextAttemptKind
     * reads it together with currentAttemptStatusCode.
     */
    private var currentAttemptResult: HttpAttemptResult? = null
    private var currentAttemptStatusCode: Int? = null

    private var executionStartNanos: Long? = null
    private var dnsStartNanos: Long? = null
    private var dnsResultCount: Int = 0
    private var dnsResults: List<String> = emptyList()
    private var dnsTruncated: Boolean = false
    private var connectStartNanos: Long? = null
    private var tlsStartNanos: Long? = null
    /**
     * True between connectStart and connectionAcquired or connectFailed; tells connectionAcquired
     * that currentRoute was freshly connected for this attempt.
     */
    private var connectedForNextAttempt: Boolean = false

    private var networkEnd = networkStart
    /**
     * Until networkEnd is called, the history ends at the start version, so networkChanged is
     * false.
     */
    private var networkHistory = HttpNetworkHistory(
        networkStart.version,
        emptyList(),
        false,
    )

    private var responseBodyState = HttpResponseBodyState.UNKNOWN
    private var conversionState = HttpConversionState.NOT_STARTED
    /**
     * Atomic so markFlushed can run outside the lock and still succeed for exactly one caller.
     */
    private val flushed = AtomicBoolean(false)

    /**
     * Only the first call sets the start; repeated calls keep the original timestamp.
     */
    @Synchronized
    fun callStart() {
        if (startNanos == null) {
            startNanos = clock.nowNanos()
        }
    }

    @Synchronized
    fun networkEnd(snapshot: HttpNetworkSnapshot, history: HttpNetworkHistory) {
        networkEnd = snapshot
        networkHistory = history
    }

    @Synchronized
    fun executionStart() {
        if (executionStartNanos == null) {
            executionStartNanos = clock.nowNanos()
        }
    }

    /**
     * Opens a new attempt; the kind is computed first because nextAttemptKind reads the previous
     * attempt's result and status before they are reset below, e.g. a previous attempt that
     * finished with 302 yields FOLLOW_UP_REDIRECT and bumps followUpCount.
     */
    @Synchronized
    fun requestHeadersStart() {
        val kind = nextAttemptKind()
        attemptCount++
        if (isRetry(kind)) {
            retryCount++
        }
        if (isFollowUp(kind)) {
            followUpCount++
        }
        currentAttemptResult = HttpAttemptResult.ACTIVE
        currentAttemptStatusCode = null
        if (attempts.size < MAX_ATTEMPTS) {
            attempts += MutableHttpAttempt(
                attemptNo = attemptCount,
                attemptKind = kind,
                requestHeadersStartNanos = clock.nowNanos(),
                routeNo = routeNo.coerceAtLeast(1),
                connectionId = connectionId,
                connectionReused = connectionReused,
                protocol = protocol,
                dnsMillis = dnsMillis,
                connectMillis = connectMillis,
                tlsMillis = tlsMillis,
            )
        } else {
            truncated = true
        }
        // Staged connection timings are cleared after copying, so a later attempt on the same
        // connection does not inherit them; connectionReused becomes true unless a new
        // connectionAcquired reloads it from its route.
        dnsMillis = null
        dnsResultCount = 0
        dnsResults = emptyList()
        dnsTruncated = false
        connectMillis = null
        tlsMillis = null
        connectionReused = true
    }

    @Synchronized
    fun dnsStart() {
        dnsStartNanos = clock.nowNanos()
        dnsMillis = null
        dnsResultCount = 0
        dnsResults = emptyList()
        dnsTruncated = false
    }

    /**
     * If dnsStart was not seen, dnsMillis stays null. The count keeps the full size while the list
     * is cut, e.g. 10 addresses give count 10, 8 results and dnsTruncated true.
     */
    @Synchronized
    fun dnsEnd(addresses: List<String>) {
        dnsStartNanos?.let { start ->
            dnsMillis = nanosToMillis(clock.nowNanos() - start)
        }
        dnsStartNanos = null
        dnsResultCount = addresses.size
        dnsResults = addresses.take(MAX_DNS_RESULTS)
        dnsTruncated = addresses.size > MAX_DNS_RESULTS
    }

    /**
     * Each connect attempt becomes a new route that captures the DNS values gathered so far; it
     * becomes currentRoute even when the route list is full.
     */
    @Synchronized
    fun connectStart(candidateIp: String?) {
        routeNo++
        connectedForNextAttempt = true
        connectStartNanos = clock.nowNanos()
        tlsStartNanos = null
        tlsMillis = null
        val route = MutableHttpRoute(
            routeNo = routeNo,
            connectionReused = false,
            dnsMillis = dnsMillis,
            dnsResultCount = dnsResultCount,
            dnsResults = dnsResults,
            dnsTruncated = dnsTruncated,
            remoteIp = candidateIp,
            connectStartNanos = connectStartNanos,
        )
        if (routes.size < MAX_ROUTES) {
            routes += route
        } else {
            truncated = true
        }
        currentRoute = route
    }

    /**
     * connectStartNanos is not cleared, so the measured time runs from the latest connectStart.
     */
    @Synchronized
    fun connectEnd(protocol: String?) {
        connectStartNanos?.let { start ->
            connectMillis = nanosToMillis(clock.nowNanos() - start)
        }
        this.protocol = protocol
        currentRoute?.apply {
            this.connectMillis = this@HttpCallTrace.connectMillis
            this.protocol = protocol
            result = HttpRouteResult.CONNECTED
        }
    }

    /**
     * Connect and TLS times are measured against the same instant, and the route is marked FAILED.
     * Clearing connectedForNextAttempt keeps connectionAcquired from choosing this route.
     */
    @Synchronized
    fun connectFailed(exception: IOException? = null) {
        val nowNanos = clock.nowNanos()
        connectStartNanos?.let { start ->
            connectMillis = nanosToMillis(nowNanos - start)
        }
        tlsStartNanos?.let { start ->
            tlsMillis = nanosToMillis(nowNanos - start)
        }
        currentRoute?.apply {
            connectMillis = this@HttpCallTrace.connectMillis
            tlsMillis = this@HttpCallTrace.tlsMillis
            result = HttpRouteResult.FAILED
            failureType = exception?.javaClass?.simpleName
        }
        tlsStartNanos = null
        tlsMillis = null
        connectedForNextAttempt = false
    }

    @Synchronized
    fun secureConnectStart() {
        tlsStartNanos = clock.nowNanos()
    }

    /**
     * Without a matching secureConnectStart, tlsMillis keeps its previous value, which is then
     * copied to the current route.
     */
    @Synchronized
    fun secureConnectEnd() {
        tlsStartNanos?.let { start ->
            tlsMillis = nanosToMillis(clock.nowNanos() - start)
        }
        tlsStartNanos = null
        currentRoute?.tlsMillis = tlsMillis
    }

    @Synchronized
    fun connectionAcquired(
        connectionId: String,
        protocol: String,
        remoteIp: String?,
    ) {
        // Reuse the freshly connected route, otherwise record a pooled (reused) connection as a new route
        val route = currentRoute?.takeIf {
            // The fresh route is chosen only if it was connected for this attempt and connectEnd
            // marked it CONNECTED; otherwise a new reused route with no DNS or connect timings is
            // created, e.g. a pooled connection gets the next routeNo and a null dnsMillis.
            connectedForNextAttempt && it.result == HttpRouteResult.CONNECTED
        } ?: MutableHttpRoute(
            routeNo = ++routeNo,
            connectionReused = true,
            dnsMillis = null,
            dnsResultCount = 0,
            dnsResults = emptyList(),
            dnsTruncated = false,
            remoteIp = remoteIp,
            connectStartNanos = null,
        ).also { newRoute ->
            newRoute.result = HttpRouteResult.CONNECTED
            if (routes.size < MAX_ROUTES) {
                routes += newRoute
            } else {
                truncated = true
            }
        }
        route.connectionId = connectionId
        route.protocol = protocol
        route.remoteIp = remoteIp
        currentRoute = route
        // The staged values are reloaded from the chosen route so the attempt opened next copies
        // its connection id, reuse flag and timings.
        this.connectionId = connectionId
        this.protocol = protocol
        connectionReused = route.connectionReused
        dnsMillis = route.dnsMillis
        connectMillis = route.connectMillis
        tlsMillis = route.tlsMillis
        connectedForNextAttempt = false
    }

    /**
     * Write time is measured from requestHeadersStart; a later requestBodyEnd overwrites it so it
     * then covers the body as well.
     */
    @Synchronized
    fun requestHeadersEnd() {
        currentAttempt()?.let { attempt ->
            attempt.requestHeadersEndNanos = clock.nowNanos()
            attempt.recordRequestWrite(attempt.requestHeadersEndNanos)
        }
    }

    @Synchronized
    fun requestBodyStart() {
        currentAttempt()?.requestBodyStartNanos = clock.nowNanos()
    }

    @Synchronized
    fun requestBodyEnd(byteCount: Long) {
        currentAttempt()?.let { attempt ->
            attempt.requestBodyEndNanos = clock.nowNanos()
            attempt.requestBytes = byteCount
            attempt.recordRequestWrite(attempt.requestBodyEndNanos)
        }
    }

    /**
     * The wait starts at the end of the request body, or at the end of the headers when no body
     * was written; with neither recorded it stays null.
     */
    @Synchronized
    fun responseHeadersStart() {
        currentAttempt()?.recordResponseHeadersWait(clock.nowNanos())
    }

    /**
     * The call-level status keeps the last value received; the per-attempt copy is kept only after
     * an attempt has begun, for nextAttemptKind.
     */
    @Synchronized
    fun responseHeadersEnd(statusCode: Int) {
        this.statusCode = statusCode
        if (currentAttemptResult != null) {
            currentAttemptStatusCode = statusCode
        }
        currentAttempt()?.statusCode = statusCode
    }

    /**
     * The end time is kept from the first recordEnd, and only an ACTIVE result becomes SUCCESS, so
     * an earlier failure or cancel is not overwritten.
     */
    @Synchronized
    fun responseBodyEnd(byteCount: Long) {
        currentAttempt()?.apply {
            responseBytes = byteCount
            recordEnd(clock.nowNanos())
            if (result == HttpAttemptResult.ACTIVE) {
                result = HttpAttemptResult.SUCCESS
            }
        }
        if (currentAttemptResult == HttpAttemptResult.ACTIVE) {
            currentAttemptResult = HttpAttemptResult.SUCCESS
        }
    }

    @Synchronized
    fun requestFailed(exception: IOException) {
        currentAttempt()?.apply {
            recordEnd(clock.nowNanos())
            if (result == HttpAttemptResult.ACTIVE) {
                result = HttpAttemptResult.REQUEST_FAILED
                failureType = exception.javaClass.simpleName
            }
        }
        if (currentAttemptResult == HttpAttemptResult.ACTIVE) {
            currentAttemptResult = HttpAttemptResult.REQUEST_FAILED
        }
    }

    /**
     * If response headers never started, the wait is measured up to the failure instant.
     */
    @Synchronized
    fun responseFailed(exception: IOException) {
        currentAttempt()?.apply {
            val nowNanos = clock.nowNanos()
            recordEnd(nowNanos)
            if (result == HttpAttemptResult.ACTIVE) {
                if (responseHeadersWaitMillis == null) {
                    recordResponseHeadersWait(nowNanos)
                }
                result = HttpAttemptResult.RESPONSE_FAILED
                failureType = exception.javaClass.simpleName
            }
        }
        if (currentAttemptResult == HttpAttemptResult.ACTIVE) {
            currentAttemptResult = HttpAttemptResult.RESPONSE_FAILED
        }
    }

    /**
     * Closes the end time of every stored attempt that has none yet. The latest attempt is marked
     * successful only when the call itself ended as SUCCESS, so a call canceled earlier keeps
     * CANCELED.
     */
    @Synchronized
    fun callEnd() {
        if (endNanos == null) {
            endNanos = clock.nowNanos()
        }
        networkTerminated = true
        if (result == HttpTraceResult.ACTIVE) {
            result = HttpTraceResult.SUCCESS
        }
        attempts.forEach { it.recordEnd(endNanos) }
        currentAttempt()?.apply {
            if (this@HttpCallTrace.result == HttpTraceResult.SUCCESS && this.result == HttpAttemptResult.ACTIVE) {
                this.result = HttpAttemptResult.SUCCESS
            }
        }
        if (result == HttpTraceResult.SUCCESS && currentAttemptResult == HttpAttemptResult.ACTIVE) {
            currentAttemptResult = HttpAttemptResult.SUCCESS
        }
    }

    @Synchronized
    fun callFailed(exception: IOException) {
        if (endNanos == null) {
            endNanos = clock.nowNanos()
        }
        // A DNS lookup still in progress is closed at the call's end time.
        dnsStartNanos?.let { start ->
            dnsMillis = nanosToMillis(checkNotNull(endNanos) - start)
            dnsStartNanos = null
        }
        networkTerminated = true
        if (result == HttpTraceResult.ACTIVE) {
            result = HttpTraceResult.FAILED
            failureType = exception.javaClass.simpleName
        }
        attempts.forEach { it.recordEnd(endNanos) }
        currentAttempt()?.apply {
            if (result == HttpAttemptResult.ACTIVE) {
                // An open attempt becomes CANCELED when the call was already canceled, otherwise
                // RESPONSE_FAILED.
                result = when (this@HttpCallTrace.result) {
                    HttpTraceResult.CANCELED -> HttpAttemptResult.CANCELED
                    else -> HttpAttemptResult.RESPONSE_FAILED
                }
                failureType = exception.javaClass.simpleName
            }
        }
        if (currentAttemptResult == HttpAttemptResult.ACTIVE) {
            currentAttemptResult = when (result) {
                HttpTraceResult.CANCELED -> HttpAttemptResult.CANCELED
                else -> HttpAttemptResult.RESPONSE_FAILED
            }
        }
    }

    /**
     * Sets no end time and does not mark the network terminated, so no report is produced until
     * callEnd or callFailed.
     */
    @Synchronized
    fun canceled() {
        if (result == HttpTraceResult.ACTIVE) {
            result = HttpTraceResult.CANCELED
        }
        currentAttempt()?.apply {
            if (result == HttpAttemptResult.ACTIVE) {
                result = HttpAttemptResult.CANCELED
            }
        }
        if (currentAttemptResult == HttpAttemptResult.ACTIVE) {
            currentAttemptResult = HttpAttemptResult.CANCELED
        }
    }

    /**
     * The three body states and the two conversion states below feed isReportReady.
     */
    @Synchronized
    fun responseBodyAbsent() {
        responseBodyState = HttpResponseBodyState.ABSENT
    }

    @Synchronized
    fun responseBodyWrapped() {
        responseBodyState = HttpResponseBodyState.WRAPPED
    }

    @Synchronized
    fun responseBodyClosed() {
        responseBodyState = HttpResponseBodyState.CLOSED
    }

    @Synchronized
    fun conversionStart() {
        conversionState = HttpConversionState.ACTIVE
    }

    /**
     * A null requestId keeps the one already stored, unlike attachRequestId, which overwrites it
     * even with null.
     */
    @Synchronized
    fun conversionEnd(requestId: String? = null) {
        requestId?.let { this.requestId = it }
        conversionState = HttpConversionState.COMPLETED
    }

    @Synchronized
    fun attachRequestId(requestId: String?) {
        this.requestId = requestId
    }

    @Synchronized
    fun takeReportSnapshotIfReady(): HttpCallSnapshot? {
        // markFlushed is evaluated last, so the flag is set only when the call is ready; any later
        // call returns null.
        return if (networkTerminated && isReportReady() && markFlushed()) {
            snapshot()
        } else {
            null
        }
    }

    /**
     * Returns true only for the first caller; once it has returned true, takeReportSnapshotIfReady
     * never produces a snapshot.
     */
    fun markFlushed(): Boolean {
        return flushed.compareAndSet(false, true)
    }

    @Synchronized
    fun snapshot(): HttpCallSnapshot {
        // Nanos are turned into millis only after subtracting, e.g. start 1_000_000_000 and end
        // 1_250_000_000 give 250 ms, which counts as slow when the threshold is 250 or less.
        val totalNanos = (endNanos ?: clock.nowNanos()) - (startNanos ?: clock.nowNanos())
        val totalMillis = nanosToMillis(totalNanos)
        return HttpCallSnapshot(
            callId = callId,
            httpCallNo = httpCallNo,
            method = method,
            totalMillis = totalMillis,
            callSetupMillis = startNanos?.let { start ->
                executionStartNanos?.let { nanosToMillis(it - start) }
            },
            slow = totalMillis >= slowThresholdMillis,
            result = result,
            statusCode = statusCode,
            requestId = requestId,
            attemptCount = attemptCount,
            retryCount = retryCount,
            followUpCount = followUpCount,
            truncated = truncated,
            routes = routes.map { it.snapshot() },
            attemptSnapshots = attempts.map { it.snapshot(requestId.takeIf { _ -> it.attemptNo == attemptCount }) },
            failureType = failureType,
            routeNo = routeNo,
            dnsMillis = dnsMillis,
            dnsResults = dnsResults,
            networkStart = networkStart,
            networkEnd = networkEnd,
            networkChanged = networkHistory.endVersion != networkStart.version,
            networkEvents = networkHistory.events,
            networkHistoryTruncated = networkHistory.truncated,
        )
    }

    // A finished call is reported only once its response body and conversion have settled
    private fun isReportReady(): Boolean {
        return when (result) {
            HttpTraceResult.ACTIVE -> false
            // A failed or canceled call whose body state is UNKNOWN is reportable right away,
            // while a successful one waits for a body state. A WRAPPED body needs a completed
            // conversion, and a CLOSED body only needs conversion not to be running.
            HttpTraceResult.FAILED, HttpTraceResult.CANCELED -> when (responseBodyState) {
                HttpResponseBodyState.UNKNOWN,
                HttpResponseBodyState.ABSENT,
                -> true
                HttpResponseBodyState.WRAPPED -> conversionState == HttpConversionState.COMPLETED
                HttpResponseBodyState.CLOSED -> conversionState != HttpConversionState.ACTIVE
            }
            HttpTraceResult.SUCCESS -> when (responseBodyState) {
                HttpResponseBodyState.UNKNOWN -> false
                HttpResponseBodyState.ABSENT -> true
                HttpResponseBodyState.WRAPPED -> conversionState == HttpConversionState.COMPLETED
                HttpResponseBodyState.CLOSED -> conversionState != HttpConversionState.ACTIVE
            }
        }
    }

    /**
     * Null before any attempt and whenever the latest attempt was not stored because of the cap.
     */
    private fun currentAttempt(): MutableHttpAttempt? {
        return attempts.lastOrNull()?.takeIf { it.attemptNo == attemptCount }
    }

    /**
     * With no earlier attempt the kind is FIRST. A previous failure makes a retry. Otherwise the
     * previous status decides, e.g. 401 gives FOLLOW_UP_AUTH and 200 gives UNKNOWN_FOLLOW_UP; a
     * canceled previous attempt also goes through the status branch.
     */
    private fun nextAttemptKind(): HttpAttemptKind {
        val previousResult = currentAttemptResult ?: return HttpAttemptKind.FIRST
        return when {
            previousResult == HttpAttemptResult.REQUEST_FAILED -> HttpAttemptKind.RETRY_AFTER_REQUEST_FAILURE
            previousResult == HttpAttemptResult.RESPONSE_FAILED -> HttpAttemptKind.RETRY_AFTER_RESPONSE_FAILURE
            else -> when (currentAttemptStatusCode) {
                401 -> HttpAttemptKind.FOLLOW_UP_AUTH
                407 -> HttpAttemptKind.FOLLOW_UP_PROXY_AUTH
                in 300..399 -> HttpAttemptKind.FOLLOW_UP_REDIRECT
                408, 421, 503 -> HttpAttemptKind.FOLLOW_UP_RETRYABLE_STATUS
                else -> HttpAttemptKind.UNKNOWN_FOLLOW_UP
            }
        }
    }

    private fun isRetry(kind: HttpAttemptKind): Boolean {
        return kind == HttpAttemptKind.RETRY_AFTER_REQUEST_FAILURE ||
            kind == HttpAttemptKind.RETRY_AFTER_RESPONSE_FAILURE
    }

    /**
     * Every non-first kind that is not a retry counts, UNKNOWN_FOLLOW_UP included.
     */
    private fun isFollowUp(kind: HttpAttemptKind): Boolean {
        return kind != HttpAttemptKind.FIRST && !isRetry(kind)
    }

    /**
     * Integer division truncates, e.g. 1_999_999 ns becomes 1 ms.
     */
    private fun nanosToMillis(nanos: Long): Long {
        return nanos / 1_000_000L
    }

    private companion object {
        const val MAX_ATTEMPTS = 8
        const val MAX_ROUTES = 16
        const val MAX_DNS_RESULTS = 8
    }

    /**
     * Connection fields are frozen when the attempt is created. It is an inner class so that it
     * shares the trace's nanosToMillis.
     */
    private inner class MutableHttpAttempt(
        val attemptNo: Int,
        val attemptKind: HttpAttemptKind,
        val requestHeadersStartNanos: Long,
        val routeNo: Int,
        val connectionId: String?,
        val connectionReused: Boolean?,
        val protocol: String?,
        val dnsMillis: Long?,
        val connectMillis: Long?,
        val tlsMillis: Long?,
    ) {
        var requestHeadersEndNanos: Long? = null
        var requestBodyStartNanos: Long? = null
        var requestBodyEndNanos: Long? = null
        /**
         * Measured from requestHeadersStartNanos to the last request write recorded.
         */
        var requestWriteMillis: Long? = null
        var responseHeadersWaitMillis: Long? = null
        var endNanos: Long? = null
        var statusCode: Int? = null
        var requestBytes: Long = 0
        var responseBytes: Long = 0
        var result = HttpAttemptResult.ACTIVE
        var failureType: String? = null

        fun recordResponseHeadersWait(nowNanos: Long) {
            val waitStart = requestBodyEndNanos ?: requestHeadersEndNanos
            if (waitStart != null) {
                responseHeadersWaitMillis = nanosToMillis(nowNanos - waitStart)
            }
        }

        fun recordRequestWrite(endNanos: Long?) {
            if (endNanos != null) {
                requestWriteMillis = nanosToMillis(endNanos - requestHeadersStartNanos)
            }
        }

        /**
         * The first end time wins, so callEnd and callFailed do not overwrite an end already
         * recorded by a body end or failure.
         */
        fun recordEnd(endNanos: Long?) {
            if (this.endNanos == null) {
                this.endNanos = endNanos
            }
        }

        /**
         * totalMillis is null for an attempt that never ended.
         */
        fun snapshot(requestId: String?): HttpAttemptSnapshot {
            return HttpAttemptSnapshot(
                attemptNo = attemptNo,
                attemptKind = attemptKind,
                totalMillis = endNanos?.let { nanosToMillis(it - requestHeadersStartNanos) },
                routeNo = routeNo,
                connectionId = connectionId,
                connectionReused = connectionReused,
                protocol = protocol,
                dnsMillis = dnsMillis,
                connectMillis = connectMillis,
                tlsMillis = tlsMillis,
                result = result,
                requestWriteMillis = requestWriteMillis,
                requestBytes = requestBytes,
                responseHeadersWaitMillis = responseHeadersWaitMillis,
                statusCode = statusCode,
                requestId = requestId,
                failureType = failureType,
                responseBytes = responseBytes,
            )
        }
    }

    /**
     * remoteIp is mutable because connectionAcquired replaces it with the acquired connection's
     * address, which may be null.
     */
    private inner class MutableHttpRoute(
        val routeNo: Int,
        val connectionReused: Boolean,
        val dnsMillis: Long?,
        val dnsResultCount: Int,
        val dnsResults: List<String>,
        val dnsTruncated: Boolean,
        var remoteIp: String?,
        val connectStartNanos: Long?,
    ) {
        var connectionId: String? = null
        var protocol: String? = null
        var connectMillis: Long? = null
        var tlsMillis: Long? = null
        var result = HttpRouteResult.ACTIVE
        var failureType: String? = null

        fun snapshot(): HttpRouteSnapshot {
            return HttpRouteSnapshot(
                routeNo = routeNo,
                connectionId = connectionId,
                connectionReused = connectionReused,
                protocol = protocol,
                dnsMillis = dnsMillis,
                dnsResultCount = dnsResultCount,
                dnsResults = dnsResults,
                dnsTruncated = dnsTruncated,
                remoteIp = remoteIp,
                connectMillis = connectMillis,
                tlsMillis = tlsMillis,
                result = result,
                failureType = failureType,
            )
        }
    }
}
