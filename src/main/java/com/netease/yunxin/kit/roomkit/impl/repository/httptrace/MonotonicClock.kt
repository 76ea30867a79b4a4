package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

/** Monotonic timestamp source. Use only for durations within the same process run. */
internal fun interface MonotonicClock {
    /**
     * Only differences between two readings from one clock are meaningful.
     */
    fun nowNanos(): Long
}
