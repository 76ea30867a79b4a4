/*
 * Runs a callback on the Android main thread once after a delay, or repeatedly at a fixed period,
 * using RxJava timers. Both methods store their subscription in one shared field, and cancel()
 * disposes whatever is stored. Each new call replaces that handle, so cancel() reaches only the
 * most recently started timer.
 */
package com.ixtavan.tata.library.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object RxTimerUtil {

    private var mDisposable: Disposable? = null

    fun postDelay(milliseconds: Long, task: ((num: Long) -> Unit)? = null) {
        // The variable is declared before it is assigned so the subscriber lambda can capture it
        // and dispose its own one-shot subscription right after the task runs.
        var disposable: Disposable? = null
        disposable = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                task?.invoke(it)
                disposable?.dispose()
            }
        mDisposable = disposable
    }

    fun interval(milliseconds: Long, task: ((num: Long) -> Unit)? = null) {

        mDisposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                task?.invoke(it)
            }
    }

    fun cancel() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable?.dispose()
        }
    }
}
