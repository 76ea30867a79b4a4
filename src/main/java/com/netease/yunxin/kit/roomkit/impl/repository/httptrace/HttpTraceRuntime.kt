/*
 * Times each OkHttp call from start to finish and hands one finished report per call to a sink
 * through a background executor. The listener factory creates an HttpCallTrace for each call,
 * stores it in a concurrent map keyed by the call, and forwards OkHttp's lifecycle events to it.
 * The interceptor finds that trace and wraps the response body so the trace also sees when the
 * body is consumed. Both the call-end path and the body-completion path try to report, but a
 * report goes out only once takeReportSnapshotIfReady yields a snapshot; the map entry is then
 * removed.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/** Internal runtime that connects OkHttp observability hooks to isolated report assembly. */
internal class HttpTraceRuntime(
    sink: HttpTraceSink,
    private val slowThresholdMillis: Long = DEFAULT_SLOW_THRESHOLD_MILLIS,
    executor: Executor = HttpTraceExecutor.executor,
    private val networkStateProvider: HttpNetworkStateProvider = NoOpHttpNetworkStateProvider,
) {
    private val reporter = HttpTraceReporter(sink = sink, executor = executor)
    /**
     * Holds a trace per call until it is reported, so a call that never becomes ready stays in
     * this map.
     */
    private val traces = ConcurrentHashMap<Call, HttpCallTrace>()

    val eventListenerFactory: EventListener.Factory = EventListener.Factory { call ->
        val identity = HttpTraceCallContext.nextHttpIdentity()
        // If the provider throws, the trace starts from the no-op snapshot so the call is still
        // traced.
        val startSnapshot =
            runCatching { networkStateProvider.snapshot() }
                .getOrElse { NoOpHttpNetworkStateProvider.snapshot() }
        val trace =
            HttpCallTrace(
                callId = identity.callId,
                callNo = identity.httpCallNo,
                method = call.request().method,
                slowThresholdMillis = slowThresholdMillis,
                networkStart = startSnapshot,
            )
        // The trace is stored before the listener is returned, so the interceptor can find it by
        // call later.
        traces[call] = trace
        HttpTraceEventListener(trace) { tryReport(call, trace) }
    }

    val interceptor: Interceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        // A call with no stored trace, for example one already reported, passes its response
        // through unchanged.
        val trace = traces[chain.call()] ?: return@Interceptor response
        val body = response.body
        // Without a body there is no later completion callback, so the report is attempted right
        // here.
        if (body == null) {
            trace.responseBodyAbsent()
            tryReport(chain.call(), trace)
            response
        } else {
            trace.responseBodyWrapped()
            response.newBuilder()
                .body(TraceResponseBody(body, trace) { tryReport(chain.call(), trace) })
                .build()
        }
    }

    /**
     * Number of calls traced but not yet reported.
     */
    internal val activeTraceCount: Int
        get() = traces.size

    /**
     * No-op for a call the factory never traced; any exception from the trace is swallowed.
     */
    fun executionStart(call: Call) {
        runCatching { traces[call]?.executionStart() }
    }

    private fun tryReport(call: Call, trace: HttpCallTrace) {
        // Returns early while the trace is not ready, so the second of the two report paths is the
        // one that sends.
        val snapshot = trace.takeReportSnapshotIfReady() ?: return
        // The two-argument remove deletes the entry only if it still maps to this exact trace.
        traces.remove(call, trace)
        reporter.report(snapshot)
    }

    private fun captureNetworkEnd(trace: HttpCallTrace) {
        val start = trace.networkStart
        val result =
            runCatching {
                // Asks for changes after the start version; an empty event list must leave the end
                // version equal to the start version.
                val history = networkStateProvider.historyAfter(start.version)
                val lastEvent = history.events.lastOrNull()
                if (lastEvent == null) {
                    check(history.endVersion == start.version)
                    start to history
                } else {
                    // These checks require the last event, its snapshot and the history to share
                    // one version; any mismatch falls to the fallback below.
                    check(lastEvent.version == history.endVersion)
                    check(lastEvent.snapshot.version == history.endVersion)
                    lastEvent.snapshot to history
                }
            }.getOrElse {
                // Any failure keeps the start version and records an empty history instead of
                // dropping the end state.
                Pair(
                    NoOpHttpNetworkStateProvider.snapshot().copy(version = start.version),
                    HttpNetworkHistory(start.version, emptyList(), false),
                )
            }
        trace.networkEnd(endState = result.first, history = result.second)
    }

    private inner class HttpTraceEventListener(
        private val trace: HttpCallTrace,
        private val report: () -> Unit,
    ) : EventListener() {
        override fun callStart(call: Call) = safe { trace.callStart() }

        override fun dnsStart(call: Call, domainName: String) = safe { trace.dnsStart() }

        override fun dnsEnd(
            call: Call,
            domainName: String,
            inetAddressList: List<InetAddress>,
        ) = safe { trace.dnsEnd(inetAddressList.map { checkNotNull(it.hostAddress) }) }

        override fun connectStart(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
        ) = safe { trace.connectStart(inetSocketAddress.address?.hostAddress) }

        override fun secureConnectStart(call: Call) = safe { trace.secureConnectStart() }

        override fun secureConnectEnd(
            call: Call,
            handshake: Handshake?,
        ) = safe { trace.secureConnectEnd() }

        override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
        ) = safe { trace.connectEnd(protocol?.toString()) }

        override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException,
        ) = safe { trace.connectFailed(ioe) }

        override fun connectionAcquired(
            call: Call,
            connection: Connection,
        ) = safe {
            trace.connectionAcquired(
                connectionId = Integer.toHexString(System.identityHashCode(connection)),
                protocol = connection.protocol().toString(),
                remoteHost = connection.route().socketAddress.address?.hostAddress,
            )
        }

        override fun requestHeadersStart(call: Call) = safe { trace.requestHeadersStart() }

        override fun requestHeadersEnd(
            call: Call,
            request: Request,
        ) = safe { trace.requestHeadersEnd() }

        override fun requestBodyStart(call: Call) = safe { trace.requestBodyStart() }

        override fun requestBodyEnd(
            call: Call,
            byteCount: Long,
        ) = safe { trace.requestBodyEnd(byteCount) }

        override fun requestFailed(
            call: Call,
            ioe: IOException,
        ) = safe { trace.requestFailed(ioe) }

        override fun responseHeadersStart(call: Call) = safe { trace.responseHeadersStart() }

        override fun responseHeadersEnd(
            call: Call,
            response: Response,
        ) = safe { trace.responseHeadersEnd(response.code) }

        override fun responseBodyEnd(
            call: Call,
            byteCount: Long,
        ) = safe { trace.responseBodyEnd(byteCount) }

        override fun responseFailed(
            call: Call,
            ioe: IOException,
        ) = safe { trace.responseFailed(ioe) }

        override fun canceled(call: Call) = safe { trace.canceled() }

        override fun callEnd(call: Call) =
            safe {
                // The network end state is recorded before the call is marked finished and a
                // report is attempted.
                captureNetworkEnd(trace)
                trace.callEnd()
                report()
            }

        override fun callFailed(
            call: Call,
            ioe: IOException,
        ) = safe {
            // Failure follows the same order as callEnd, so failed calls also carry their network
            // end state.
            captureNetworkEnd(trace)
            trace.callFailed(ioe)
            report()
        }

        /**
         * runCatching catches every Throwable, so a fault in the tracing code never reaches OkHttp
         * or the caller.
         */
        private fun safe(block: () -> Unit) {
            runCatching(block)
        }
    }

    companion object {
        /**
         * Each trace gets three seconds as its slow threshold when the constructor is given none.
         */
        private const val DEFAULT_SLOW_THRESHOLD_MILLIS = 3_000L
    }
}
