/*
 * Holds at most capacity trace snapshots in FIFO order. When full, an important (slow or
 * non-success) snapshot evicts the oldest unimportant one, and the drop count is attached to the
 * next polled snapshot.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import kotlin.collections.ArrayDeque

internal class BoundedTraceReportQueue(
    private val capacity: Int,
) {
    private val queue = ArrayDeque<HttpCallSnapshot>(capacity)
    private var droppedReports = 0L

    init {
        require(capacity > 0)
    }

    @Synchronized
    fun offer(snapshot: HttpCallSnapshot) {
        if (queue.size < capacity) {
            queue.addLast(snapshot)
            return
        }
        val dropCandidate = queue.firstOrNull { !isImportant(it) }
        if (isImportant(snapshot) && dropCandidate != null) {
            queue.remove(dropCandidate)
            queue.addLast(snapshot)
        }
        // Counted in both branches, because either the incoming snapshot or the evicted one is
        // lost.
        droppedReports += 1L
    }

    @Synchronized
    fun poll(): HttpCallSnapshot? {
        val snapshot = queue.removeFirstOrNull() ?: return null
        val dropped = droppedReports
        if (dropped == 0L) {
            return snapshot
        }
        // Reset so each drop is reported once; for example, three drops mark only the next polled
        // snapshot with droppedReportsBefore = 3.
        droppedReports = 0L
        return snapshot.copy(droppedReportsBefore = dropped)
    }

    @Synchronized
    fun isEmpty(): Boolean = queue.isEmpty()

    private fun isImportant(snapshot: HttpCallSnapshot): Boolean {
        return snapshot.slow || snapshot.result != HttpTraceResult.SUCCESS
    }
}
