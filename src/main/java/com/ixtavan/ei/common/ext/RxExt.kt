/*
 * Adds RxJava helpers. ioToMain makes an Observable, Single or Flowable subscribe on the io
 * scheduler and deliver results on the Android main thread. addTo registers a Disposable with a
 * CompositeDisposable so they can be cleared together.
 */
package com.ixtavan.ei.common.ext

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.ioToMain():Observable<T>{
    return this.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
}

fun <T> Single<T>.ioToMain():Single<T>{
    return this.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
}

fun <T> Flowable<T>.ioToMain():Flowable<T>{
    return this.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
}

fun Disposable.addTo(d: CompositeDisposable){
    d.add(this)
}
