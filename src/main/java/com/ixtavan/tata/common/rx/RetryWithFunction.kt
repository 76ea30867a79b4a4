package com.ixtavan.tata.common.rx

import com.ixtavan.tata.library.utils.Blog
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * For retryWhen: resubscribes after each error, up to [maxRetryCount] times; the error after that
 * ends the stream.
 */
class RetryWithFunction(private val maxRetryCount: Int) :
    Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        var retryCount = 0
        return errors.flatMap { throwable ->
            if (++retryCount <= maxRetryCount) {
                Blog.d(TAG, "retry $retryCount/$maxRetryCount after: ${throwable.message}")
                Observable.just(retryCount)
            } else {
                Observable.error<Any>(throwable)
            }
        }
    }

    companion object {
        private const val TAG = "RetryWithFunction"
    }
}
