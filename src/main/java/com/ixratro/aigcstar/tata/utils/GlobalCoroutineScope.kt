/*
 * Provides four process-wide scopes on different dispatchers, all sharing one SupervisorJob, so a
 * failing child does not cancel its siblings.
 */
package com.ixratro.aigcstar.tata.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// 定义全局协程作用域
object GlobalCoroutineScope {

    private val job: CompletableJob = SupervisorJob()
    private val ioContext: CoroutineContext = job + Dispatchers.IO
    private val mainContext: CoroutineContext = job + Dispatchers.Main
    private val defaultContext: CoroutineContext = job + Dispatchers.Default
    private val unconfinedContext: CoroutineContext = job + Dispatchers.Unconfined

    val ioScope = CoroutineScope(ioContext)
    val mainScope = CoroutineScope(mainContext)
    val defaultScope = CoroutineScope(defaultContext)
    val unconfinedScope = CoroutineScope(unconfinedContext)

    /**
     * Cancelling the shared job stops coroutines in all four scopes. Later launches in any of them
     * are cancelled at once, because the job cannot be restarted.
     */
    fun clear() {
        job.cancel()
    }

}
