/*
 * Queues call snapshots and writes their formatted lines to a sink on an executor, with at most
 * one drain task pending at a time. A write error from the sink is swallowed for that line only,
 * so the remaining lines still go out.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Writes trace snapshots sequentially through a bounded queue.
 */
internal class HttpTraceReporter(
    private val sink: HttpTraceSink,
    private val executor: Executor = HttpTraceExecutor.executor,
    capacity: Int = DEFAULT_CAPACITY
) {
    private val queue = BoundedTraceReportQueue(capacity)
    private val drainScheduled = AtomicBoolean(false)

    fun report(snapshot: HttpCallSnapshot) {
        queue.offer(snapshot)
        scheduleDrain()
    }

    private fun scheduleDrain() {
        // Only the caller that flips the flag submits a drain. If execute throws, the flag is
        // cleared so a later report can try again.
        if (!drainScheduled.compareAndSet(false, true)) {
            return
        }
        try {
            executor.execute(::drain)
        } catch (_: Throwable) {
            drainScheduled.set(false)
        }
    }

    private fun drain() {
        try {
            while (true) {
                val snapshot = queue.poll() ?: return
                HttpTraceFormatter.format(snapshot).forEach { line ->
                    try {
                        sink.write(line)
                    } catch (_: Throwable) {
                        // Failures from the sink are ignored.
                    }
                }
            }
        } finally {
            // The flag is cleared before the queue is rechecked. Without this, a snapshot offered
            // after the last poll could find the flag still set and never be drained.
            drainScheduled.set(false)
            if (!queue.isEmpty()) {
                scheduleDrain()
            }
        }
    }

    private companion object {
        const val DEFAULT_CAPACITY = 256
    }
}
