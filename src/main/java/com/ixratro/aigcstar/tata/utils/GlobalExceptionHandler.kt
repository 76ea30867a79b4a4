/*
 * Reports uncaught throwables to Sentry, then passes them to the default handler in place when
 * this instance was built, so existing crash behavior still follows.
 */
package com.ixratro.aigcstar.tata.utils

import io.sentry.Sentry
import java.io.PrintWriter
import java.io.StringWriter

class GlobalExceptionHandler : Thread.UncaughtExceptionHandler {
    /**
     * Read once at construction; if it is null, the Sentry report is the only step taken.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        logException(throwable)
        defaultHandler?.uncaughtException(thread, throwable)
    }

    private fun logException(throwable: Throwable) {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        throwable.printStackTrace(printWriter)
        Sentry.captureException(throwable)
    }
}
