/*
 * Turns a stream of upstream errors into a stream of retry signals: each error is paired with an
 * attempt index, and connect, socket timeout, timeout and HTTP errors produce a timer that fires
 * after a growing delay, while other errors, or the last allowed index, end the stream with that
 * error.
 */
package com.ixtavan.tata.library.http.function

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import retrofit2.HttpException

/**
 * 重试策略 <p>
 * 1. 遇到指定异常进行重试
 * 2. 最大重试次数
 * 3. 每次延时时间增长
 * @param maxRetryCount     最大重试次数
 * @param retryDelayMillis  重试延时时间
 */
class RetryWithDelay constructor(private var maxRetryCount: Int = 3, private var retryDelayMillis: Long = 3000) :
    Function<Observable<out Throwable>, Observable<*>> {

    constructor(retryDelayMillis: Long) : this(3, retryDelayMillis)

    override fun apply(observable: Observable<out Throwable>): Observable<*> {
        // range(1, maxRetryCount + 1) numbers errors from 1 to maxRetryCount + 1; with the default
        // 3, errors 1 to 3 may retry and error 4 fails with its own throwable.
        return observable
            .zipWith(Observable.range(1, maxRetryCount + 1), BiFunction { throwable: Throwable, index: Int ->
                Wrapper(index, throwable)
            })
            .flatMap {
                /**
                 * 遇到指定的可重试的异常便进行重试
                 */
                if ((it.throwable is ConnectException
                            || it.throwable is SocketTimeoutException
                            || it.throwable is TimeoutException
                            || it.throwable is HttpException
                            ) && it.index < maxRetryCount + 1
                ) {
                    // The delay grows with the index: the defaults give 3000, 6000 and 9000 ms
                    // before retries 1, 2 and 3.
                    Observable.timer(
                        retryDelayMillis * it.index,
                        TimeUnit.MILLISECONDS
                    )
                } else {
                    // Errors of other types, or at the last index, are passed on unchanged.
                    Observable.error<Any>(it.throwable)
                }
            }
    }

    private inner class Wrapper(val index: Int, val throwable: Throwable)
}
