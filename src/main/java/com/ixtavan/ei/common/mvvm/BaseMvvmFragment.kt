/*
 * Fragment base that obtains its VM after the view is created, using an optional subclass factory.
 * The subscriptions in mDisposable live for the whole fragment.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseFragment
import com.ixtavan.tata.library.utils.ReflectUtil
import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvvmFragment<VM : BaseViewModel> : BaseFragment() {

    protected lateinit var mViewModel: VM
    /**
     * Created once with the fragment and disposed in onDestroy, not onDestroyView. Subscriptions
     * therefore outlive a destroyed view unless they are removed sooner.
     */
    protected var mDisposable: CompositeDisposable = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The VM is scoped to the fragment, not its view, so a recreated view gets the same
        // instance.
        mViewModel = createViewModel()
    }

    private fun createViewModel(): VM {
        val cls = ReflectUtil.getGenericType<VM>(this.javaClass)
        return if (getViewModelFactory() == null) ViewModelProvider(this).get(
            cls
        ) as VM else ViewModelProvider(this, getViewModelFactory()!!).get(
            cls
        ) as VM
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    /**
     * 重写以使用自定义的ViewModelFactory
     * @see createViewModel
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
