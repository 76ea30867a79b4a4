/*
 * Holds three executors, one each for disk work, network work and main-thread work, so callers
 * pick a thread by the kind of task. The shared instance is created lazily on first access,
 * through the no-argument constructor.
 */
package com.ixtavan.ei.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors(
        private val diskIO: Executor,
        private val networkIO: Executor,
        private val mainThread: Executor) {

    companion object {
        @JvmStatic
        val instance: AppExecutors by lazy {
            AppExecutors()
        }
    }

    /**
     * Disk tasks run one at a time in submission order, network tasks share three threads, and
     * main-thread tasks are posted to a Handler on the main Looper.
     */
    constructor() : this(Executors.newSingleThreadExecutor()
            , Executors.newFixedThreadPool(3)
            , MainThreadExecutor())

    fun diskIO(): Executor {
        return diskIO
    }

    fun networkIO(): Executor {
        return networkIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    /**
     * Executor that runs a task on the main thread.
     */
    private class MainThreadExecutor : Executor {
        private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

}
