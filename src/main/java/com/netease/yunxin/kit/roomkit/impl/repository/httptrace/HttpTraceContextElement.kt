/*
 * Installs its logical call into HttpTraceCallContext whenever the coroutine resumes on a thread.
 * When the coroutine suspends or finishes, it puts back the thread's previous value, so the call
 * id follows the coroutine across threads. The coroutines runtime hands the value returned by
 * updateThreadContext back as oldState.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Keeps the logical-call ThreadLocal populated only while this coroutine owns a thread.
 */
internal class HttpTraceContextElement(
  internal val logicalCall: HttpTraceLogicalCall
) : AbstractCoroutineContextElement(Key), ThreadContextElement<HttpTraceLogicalCall?> {
  companion object Key : CoroutineContext.Key<HttpTraceContextElement>

  override fun updateThreadContext(context: CoroutineContext): HttpTraceLogicalCall? {
    return HttpTraceCallContext.install(logicalCall)
  }

  override fun restoreThreadContext(context: CoroutineContext, oldState: HttpTraceLogicalCall?) {
    HttpTraceCallContext.restore(oldState)
  }
}
