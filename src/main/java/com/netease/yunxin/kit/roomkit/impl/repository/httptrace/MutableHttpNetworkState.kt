/*
 * Holds the latest network snapshot plus a bounded, versioned history of its changes, all under
 * the instance lock. record stamps each real change with the next version. historyAfter returns
 * the changes after a caller's version and flags when evicted ones were missed.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.util.ArrayDeque

internal class MutableHttpNetworkState(
    private val capacity: Int = DEFAULT_CAPACITY
) : HttpNetworkStateProvider {
    private var current: HttpNetworkSnapshot = NoOpHttpNetworkStateProvider.snapshot()
    private val transitions = ArrayDeque<HttpNetworkTransition>(capacity)

    init {
        require(capacity > 0) { "capacity must be positive" }
    }

    @Synchronized
    fun record(snapshot: HttpNetworkSnapshot): HttpNetworkSnapshot {
        if (hasSameState(current, snapshot)) {
            return current
        }
        // Versions start at 0 from the unavailable snapshot, so the first change becomes 1. The
        // version carried by the incoming snapshot is overwritten.
        current = snapshot.copy(version = current.version + 1L)
        if (transitions.size == capacity) {
            transitions.removeFirst()
        }
        transitions.addLast(HttpNetworkTransition(current.version, current))
        return current
    }

    @Synchronized
    override fun snapshot(): HttpNetworkSnapshot = current

    @Synchronized
    override fun historyAfter(version: Long): HttpNetworkHistory {
        val visibleTransitions = transitions.filter { it.version > version }
        // With capacity 16 after 20 changes, versions 5 to 20 remain and oldestVersion is 4, so
        // historyAfter(3) reports a gap while historyAfter(4) does not.
        val oldestVersion = transitions.peekFirst()?.version?.minus(1L) ?: current.version
        return HttpNetworkHistory(
            currentVersion = current.version,
            transitions = visibleTransitions,
            isGap = version < oldestVersion
        )
    }

    private fun hasSameState(
        existing: HttpNetworkSnapshot,
        other: HttpNetworkSnapshot
    ): Boolean {
        return existing.networkId == other.networkId &&
            existing.type == other.type &&
            existing.validated == other.validated &&
            existing.metered == other.metered
    }

    private companion object {
        private const val DEFAULT_CAPACITY = 16
    }
}
