/*
 * Picks the first network snapshot after callback registration. It returns the refreshed snapshot
 * only if registration succeeded and the refresh did not throw. Otherwise it returns the no-op
 * provider's snapshot.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import androidx.annotation.VisibleForTesting

@VisibleForTesting
internal fun initialSnapshotAfterCallbackRegistration(
    registrationSucceeded: Boolean,
    refreshSnapshot: () -> HttpNetworkSnapshot
): HttpNetworkSnapshot = if (registrationSucceeded) {
    try {
        refreshSnapshot()
    } catch (_: Throwable) {
        NoOpHttpNetworkStateProvider.snapshot()
    }
} else {
    NoOpHttpNetworkStateProvider.snapshot()
}
