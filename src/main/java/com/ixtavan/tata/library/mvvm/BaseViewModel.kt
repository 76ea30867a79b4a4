/*
 * Base view model that disposes every subscription added to mDispose when the view model is
 * cleared.
 */
package com.ixtavan.tata.library.mvvm

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel(), LifecycleObserver {
    protected val mDispose = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        mDispose.dispose()
    }
}
