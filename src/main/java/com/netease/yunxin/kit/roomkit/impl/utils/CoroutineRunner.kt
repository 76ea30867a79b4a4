/*
 * Runs suspend work on a coroutine scope, by default a shared main-thread scope, and logs each
 * launch as a traced API call. Both launch overloads add a trace element to the coroutine context,
 * log a start line, and pass an end status to one HttpTraceApiEndOnce from both the block's
 * finally and the job's completion handler. The callback overload turns thrown errors into an
 * NEResult through executeCatching and hands code, message and data to the callback. postLaunch
 * and post run an action after an optional delay on a dispatcher bound to a main-looper Handler.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import android.os.Handler
import android.os.Looper
import com.netease.yunxin.kit.roomkit.R
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.SDKContext
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.NEResultException
import com.netease.yunxin.kit.roomkit.impl.repository.httptrace.HttpTraceApiEndOnce
import com.netease.yunxin.kit.roomkit.impl.repository.httptrace.HttpTraceCallContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import retrofit2.HttpException

abstract class CoroutineRunner(private val scope: CoroutineScope = globalScope) {

    companion object {
        private const val TAG = "CoroutineRunner"

        val globalScope: CoroutineScope by lazy {
            // The SupervisorJob keeps one failing child from cancelling its siblings or the shared
            // scope.
            CoroutineScope(SupervisorJob() + Dispatchers.Main)
        }

        private val postActionHandler: HandlerDispatcher by lazy {
            Handler(Looper.getMainLooper()).asCoroutineDispatcher()
        }
    }

    fun launch(
        action: suspend CoroutineScope.() -> Unit
    ): Job {
        // The element goes into the launch context so the coroutine carries the logical call; its
        // callId pairs the start line with the end line.
        val elementForLaunch = HttpTraceCallContext.elementForLaunch()
        val callId = elementForLaunch.logicalCall.callId
        logHttpTrace(HttpTraceCallContext.formatApiStart(callId))
        val traceEndOnce = HttpTraceApiEndOnce(callId) {
            logHttpTrace(it)
        }
        val launch = scope.launch(elementForLaunch) {
            var status = "success"
            try {
                action()
            } catch (throwable: Throwable) {
                // The error is rethrown so the job still fails or cancels; finally then reports
                // "canceled" or "failed" instead of "success".
                status = if (throwable is CancellationException) "canceled" else "failed"
                throw throwable
            } finally {
                traceEndOnce.end(status)
            }
        }
        // Also reports completion paths where the body's finally never runs, such as a job
        // cancelled before it starts.
        launch.invokeOnCompletion(traceEndOnce::onCompletion)
        return launch
    }

    fun postLaunch(
        delay: Long = 0,
        action: suspend CoroutineScope.() -> Unit
    ) {
        scope.launch(postActionHandler) {
            // A delay of 0 returns at once, so the action only waits for the Handler to dispatch
            // it.
            kotlinx.coroutines.delay(delay)
            action()
        }
    }

    suspend fun post(
        delay: Long = 0,
        action: suspend () -> Unit
    ) {
        withContext(postActionHandler) {
            kotlinx.coroutines.delay(delay)
            action()
        }
    }

    open fun beforeLaunchAction() {}

    fun <T> launch(
        callback: NECallback<in T>?,
        action: suspend CoroutineScope.() -> NEResult<T>
    ): Job {
        val elementForLaunch = HttpTraceCallContext.elementForLaunch()
        val callId = elementForLaunch.logicalCall.callId
        logHttpTrace(HttpTraceCallContext.formatApiStart(callId))
        val traceEndOnce = HttpTraceApiEndOnce(callId) {
            logHttpTrace(it)
        }
        val launch = scope.launch(elementForLaunch) {
            try {
                // executeCatching rethrows only cancellation, so any other failure still yields a
                // result and a callback.
                val result: NEResult<T> = executeCatching {
                    beforeLaunchAction()
                    action()
                }
                traceEndOnce.end(result.code.toString())
                // The callback runs on the scope's dispatcher, the main thread for the default
                // scope.
                callback?.onResult(result.code, result.msg, result.data)
            } finally {
                // Only recorded when no result code was ended before
                traceEndOnce.end("canceled")
            }
        }
        launch.invokeOnCompletion(traceEndOnce::onCompletion)
        return launch
    }

    internal open fun logHttpTrace(message: String) {
        // Logging errors are swallowed so tracing never breaks the launched call.
        runCatching {
            RoomLog.i(TAG, message)
        }
    }

    suspend fun <T> executeCatching(action: suspend () -> NEResult<T>): NEResult<T> {
        return kotlin.runCatching {
            action()
        }.onFailure { throwable ->
            RoomLog.e(TAG, "execute exception", throwable)
        }.getOrElse {
            // Defaults apply to unmatched throwables: code -1 with the throwable's own message;
            // for example an UnknownHostException becomes code 100003 with the localized network
            // error text.
            var code = -1
            var msg: String? = it.message
            val data: T? = null
            when (it) {
                is NEResultException -> {
                    code = it.code
                    msg = it.message
                }
                is HttpException,
                is SocketTimeoutException -> {
                    code = 100003
                    msg = SDKContext.current.localizationContext.getString(
                        R.string.roomkit_net_error
                    )
                }
                is UnknownHostException -> {
                    code = 100003
                    msg = SDKContext.current.localizationContext.getString(
                        R.string.roomkit_net_error
                    )
                }
                is CancellationException -> {
                    // Cancellation is rethrown rather than wrapped, so the coroutine ends as
                    // cancelled instead of delivering a result.
                    RoomLog.e(TAG, "cancelled", it)
                    throw it
                }
            }
            // Failure results always carry null data.
            NEResult(code, "0", msg, 0L, data)
        }
    }
}
