/*
 * Fragment bound to TestViewModel, handing the ViewModel provider a TestViewModelFactory built
 * from fixed constructor arguments.
 */
package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModelProvider

class TestFragment : BaseMvvmFragment<TestViewModel>() {
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return TestViewModelFactory(
            1, 1, ""
        )
    }

    override fun getLayout(): Int {
        TODO("Not yet implemented")
    }
}
