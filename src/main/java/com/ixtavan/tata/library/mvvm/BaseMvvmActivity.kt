/*
 * Gives each subclass activity a view model of its generic VM type, created in onCreate after the
 * base setup, through the default provider unless getViewModelFactory is overridden to return a
 * factory.
 */
package com.ixtavan.tata.library.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.utils.ReflectUtil

/**
 * mvvm的基类activity
 */
abstract class BaseMvvmActivity<VM : BaseViewModel> : BaseActivity() {
    /**
     * Reading this before onCreate throws, because it is lateinit.
     */
    protected lateinit var mViewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
    }

    /**
     * Open, so a subclass can replace the lookup; the default scopes the model to this activity.
     */
    open fun createViewModel(): VM {
        val clazz = ReflectUtil.getGenericType<VM>(this.javaClass)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(clazz)
        }
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
