/*
 * Activity base that, after super.onCreate, creates a fresh CompositeDisposable and a ViewModel of
 * its generic type VM, and disposes the subscriptions in onDestroy. Subclasses may supply a
 * factory or override createViewModel entirely.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.tata.library.utils.ReflectUtil
import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvvmActivity<VM : BaseViewModel> : BaseActivity() {
    protected lateinit var mViewModel: VM
    lateinit var mDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new container is made on each onCreate, so each activity instance disposes only its
        // own subscriptions.
        mDisposable = CompositeDisposable()
        mViewModel = createViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    open fun createViewModel(): VM {
        val cls = ReflectUtil.getGenericType<VM>(this.javaClass)
        // The provider is scoped to the activity, so the same VM survives configuration changes.
        return if (getViewModelFactory() == null) ViewModelProvider(this).get(
            cls
        ) as VM else ViewModelProvider(this, getViewModelFactory()!!).get(
            cls
        ) as VM
    }

    /**
     * 重写以使用自定义的ViewModelFactory
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
