/*
 * Binds a logical call to the current thread through a ThreadLocal and draws call ids from one
 * shared counter, so the first new call is "c1" and the next "c2". elementForLaunch reuses the
 * bound call when there is one, and nextHttpIdentity falls back to a fresh unbound call. install
 * returns the old value, and each install must be paired with restore.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.util.concurrent.atomic.AtomicLong

/** Carries the api -> http correlation identifiers for the current thread. */
internal object HttpTraceCallContext {
  private val nextCallId = AtomicLong()
  private val current = ThreadLocal<HttpTraceLogicalCall?>()

  fun newElement(): HttpTraceContextElement {
    return HttpTraceContextElement(HttpTraceLogicalCall("c${nextCallId.incrementAndGet()}"))
  }

  fun elementForLaunch(): HttpTraceContextElement {
    return HttpTraceContextElement(current.get() ?: newElement().logicalCall)
  }

  fun nextHttpIdentity(): HttpTraceIdentity {
    return (current.get() ?: HttpTraceLogicalCall("c${nextCallId.incrementAndGet()}"))
      .nextHttpIdentity()
  }

  fun currentCallId(): String? = current.get()?.callId

  fun formatApiStart(callId: String): String = "[HttpTrace] type=api_start callId=$callId"

  fun formatApiEnd(callId: String, result: String): String =
    "[HttpTrace] type=api_end callId=$callId result=$result"

  internal fun install(logicalCall: HttpTraceLogicalCall): HttpTraceLogicalCall? {
    val previous = current.get()
    current.set(logicalCall)
    return previous
  }

  internal fun restore(previous: HttpTraceLogicalCall?) {
    // Removing the entry, rather than storing null, leaves nothing behind on pooled threads.
    if (previous == null) {
      current.remove()
    } else {
      current.set(previous)
    }
  }
}
