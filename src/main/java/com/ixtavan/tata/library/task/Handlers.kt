package com.ixtavan.tata.library.task

import android.content.Context
import android.os.Handler

/**
 * One Handler on the main looper, shared by every caller.
 */
object Handlers {
    private var shared: Handler? = null

    @JvmStatic
    @Synchronized
    fun sharedHandler(context: Context): Handler =
        shared ?: Handler(context.applicationContext.mainLooper).also { shared = it }
}
