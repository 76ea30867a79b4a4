/*
 * Logs the api_end line for one call id at most once, however many threads report an ending; a
 * normal completion logs nothing, so success appears only through an explicit end.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

internal class HttpTraceApiEndOnce(
  private val callId: String,
  private val logger: (String) -> Unit
) {
  private val ended = AtomicBoolean(false)

  fun end(result: String) {
    if (ended.compareAndSet(false, true)) {
      logger(HttpTraceCallContext.formatApiEnd(callId, result))
    }
  }

  fun onCompletion(cause: Throwable?) {
    if (cause == null) {
      return
    }
    // On the JVM, kotlinx coroutine cancellation exceptions extend this java.util.concurrent type,
    // so coroutine cancellation is reported as canceled.
    end(if (cause is CancellationException) "canceled" else "failed")
  }
}
