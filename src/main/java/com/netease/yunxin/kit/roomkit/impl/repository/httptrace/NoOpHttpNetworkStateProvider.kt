/*
 * Reports a fixed not-available network snapshot at version 0 and never records changes.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal object NoOpHttpNetworkStateProvider : HttpNetworkStateProvider {
    private val unavailable = HttpNetworkSnapshot(
        version = 0L,
        type = HttpNetworkType.NOT_AVAILABLE
    )

    override fun snapshot(): HttpNetworkSnapshot = unavailable

    /**
     * Any version yields an empty history without a gap, whatever the caller last saw.
     */
    override fun historyAfter(version: Long): HttpNetworkHistory {
        return HttpNetworkHistory(
            currentVersion = unavailable.version,
            transitions = emptyList(),
            isGap = false
        )
    }
}
