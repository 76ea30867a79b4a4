/*
 * Sample fragment that makes the base class build its TestViewModel through a TestViewModelFactory
 * with fixed arguments.
 */
package com.ixtavan.tata.library.mvvm

import androidx.lifecycle.ViewModelProvider

class TestFragment : BaseMvvmFragment<TestViewModel>() {
    override fun getLayout(): Int {
        TODO("Not yet implemented")
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return TestViewModelFactory(1, 1, "")
    }

}
