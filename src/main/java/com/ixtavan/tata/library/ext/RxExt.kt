/*
 * Adds RxJava helpers that run upstream work on the io scheduler and deliver results on the
 * Android main thread. There are also shortcuts that subscribe, print errors and register
 * disposables.
 */
package com.ixtavan.tata.library.ext

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Desc: Rx convenient utils
 */

/**
 * 子线程处理，结果在主线程返回
 */
fun <T> Observable<T>.ioToMain(): Observable<T> {
    // subscribeOn applies wherever it sits in the chain, so upstream still runs on io while
    // observeOn moves emissions to main.
    return this
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
}

fun <T> Single<T>.ioToMain(): Single<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
}

fun <T> Flowable<T>.ioToMain(): Flowable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
}

fun Disposable.addTo(d: CompositeDisposable) {
    d.add(this)
}


/**
 * 直接执行
 *
 */

fun <T> Observable<T>.exec(d: CompositeDisposable? = null) {
    // Values are ignored and errors are only printed, and with d null the subscription is not
    // tracked.
    val disposable = this.ioToMain().subscribe({}, { it.printStackTrace() })
    d?.add(disposable)
}

fun <T> Observable<T>.subscribeIoMain(onNext: Consumer<in T>): Disposable {
    return this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext, { it.printStackTrace() })
}
