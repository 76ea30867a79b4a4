/*
 * Lazily creates one named daemon thread that runs trace tasks in submission order without keeping
 * the JVM alive.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Single daemon-thread executor for HTTP trace work. */
internal object HttpTraceExecutor {
  val executor: Executor by lazy {
    Executors.newSingleThreadExecutor { runnable ->
      Thread(runnable, "roomkit-http-trace").apply { isDaemon = true }
    }
  }
}
