/*
 * Does the same view model setup for fragments, but runs it in onViewCreated, keeps
 * createViewModel private and lets outside code read mViewModel.
 */
package com.ixtavan.tata.library.mvvm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.library.base.BaseFragment
import com.ixtavan.tata.library.utils.ReflectUtil

/**
 * mvvm的基类fragment
 */
abstract class BaseMvvmFragment<VM : BaseViewModel> : BaseFragment() {
    /**
     * Reading this before onViewCreated throws, because it is lateinit.
     */
    lateinit var mViewModel: VM
        protected set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = createViewModel()
    }

    private fun createViewModel(): VM {
        val clazz = ReflectUtil.getGenericType<VM>(this.javaClass)
        return if (getViewModelFactory() == null) {
            // The model is scoped to the fragment rather than its view, so a recreated view gets
            // the same instance back.
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(clazz)
        }
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
