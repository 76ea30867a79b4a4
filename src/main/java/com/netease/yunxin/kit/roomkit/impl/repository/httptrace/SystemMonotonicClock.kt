/*
 * Supplies monotonic nanoseconds from System.nanoTime, unaffected by wall-clock changes.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal object SystemMonotonicClock : MonotonicClock {
  override fun nowNanos(): Long = System.nanoTime()
}
