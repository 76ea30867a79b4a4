/*
 * Holds three executors, for disk work, network work and the main thread, and shares one instance
 * of them across the app. The no-argument constructor builds a single-thread executor for disk
 * work, a fixed pool of three threads for network work, and an executor that delivers tasks to the
 * main looper. Callers can pass their own executors through the primary constructor instead.
 */
package com.ixtavan.tata.library

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors(private val diskIO: Executor,
                   private val networkIO: Executor,
                   private val mainThread: Executor) {
    /**
     * 子线程执行
     */
    fun diskIO(): Executor {
        return diskIO
    }

    /**
     * 子线程执行，最多三个线程
     */
    fun networkIO(): Executor {
        return networkIO
    }

    /**
     * 执行在主线程
     */
    fun mainThread(): Executor {
        return mainThread
    }


    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    companion object {
        @get:JvmName("instance")
        val instance: AppExecutors by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            // SYNCHRONIZED lazy mode means that concurrent first reads still create only one
            // instance.
            AppExecutors()
        }

        @JvmStatic
        fun getInstance(): AppExecutors {
            return instance
        }
    }

    private class MainThreadExecutor : Executor {
        /**
         * When called on the main thread the command runs at once, inside execute. From any other
         * thread it is posted to the main looper's queue and runs later.
         */
        override fun execute(command: Runnable) {
            //如果当前是主线程直接就执行
            if (Looper.getMainLooper() == Looper.myLooper()) {
                command.run()
            } else {
                //其他执行
                mainThreadHandler.post(command)
            }
        }

        private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    }

    constructor() : this(
            Executors.newSingleThreadExecutor(),
            Executors.newFixedThreadPool(3),
            MainThreadExecutor())


}
