/*
 * Retries failed network calls with a growing delay, in the shape of an RxJava retryWhen handler.
 * Each incoming error is zipped with an attempt number. Connection, socket-timeout, timeout and
 * HTTP errors wait and then resubscribe. Any other error, or the error after the last allowed
 * attempt, is passed on downstream.
 */
package com.ixtavan.ei.common.http.function

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * 网络重试
 * @param maxRetryCount 最大重试次数
 * @param retryDelayMillis 重试的时间间隔
 */
class RetryWithDelay(private val maxRetryCount: Int, private val retryDelayMillis: Long) :
    Function<Observable<out Throwable>, Observable<*>> {

    /**
     * Defaults to 3 retries with a 3000 ms base delay.
     */
    constructor() : this(3, 3000)
    constructor(retryDelayMillis: Long) : this(3, retryDelayMillis)

    override fun apply(observable: Observable<out Throwable>): Observable<*> {
        // The range has one slot more than the retry count, so the last error is always paired.
        // With 3 and 3000, errors 1 to 3 wait 3000, 6000 and 9000 ms. Error 4 has index 4 >= 4 and
        // is rethrown. Because && binds tighter than ||, a non-network error fails at once
        // whatever its index.
        return observable.zipWith(
            Observable.range(1, maxRetryCount + 1),
            BiFunction<Throwable, Int, Wrapper> { throwable, i -> Wrapper(i, throwable) })
            .flatMap { wrapper ->
                if (wrapper.throwable !is ConnectException && wrapper.throwable !is SocketTimeoutException
                    && wrapper.throwable !is TimeoutException && wrapper.throwable !is HttpException
                    || wrapper.index >= maxRetryCount + 1
                ) {
                    Observable.error(wrapper.throwable)
                } else Observable.timer(
                    retryDelayMillis * wrapper.index,
                    TimeUnit.MILLISECONDS
                )
            }
    }

    private inner class Wrapper(val index: Int, val throwable: Throwable)
}
