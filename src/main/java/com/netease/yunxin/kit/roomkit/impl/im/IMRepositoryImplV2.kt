package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.RequestCallback
import com.netease.yunxin.kit.corekit.model.ErrorMsg
import com.netease.yunxin.kit.corekit.model.ResultInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Never throws. A failure or exception resumes with an unsuccessful ResultInfo, so callers must
 * check it.
 */
suspend fun <T> InvocationFuture<T>.await(): ResultInfo<T> = suspendCoroutine { continuation ->
    this.setCallback(object : RequestCallback<T> {
        override fun onSuccess(param: T) {
            continuation.resume(ResultInfo(param))
        }

        override fun onFailed(code: Int) {
            continuation.resume(ResultInfo(null, false, ErrorMsg(code)))
        }

        override fun onException(exception: Throwable?) {
            // -1 marks a thrown exception rather than an SDK failure code. A null message becomes
            // an empty string.
            val error = ErrorMsg(-1, exception?.message ?: "", exception)
            continuation.resume(ResultInfo(null, false, error))
        }
    })
}
