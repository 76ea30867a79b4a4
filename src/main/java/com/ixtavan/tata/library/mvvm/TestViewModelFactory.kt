/*
 * Factory that passes its three stored values into a new TestViewModel each time a provider asks
 * for one.
 */
package com.ixtavan.tata.library.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * viewmodel 工厂
 */
class TestViewModelFactory(
        private val plantRepository: Int,
        private val gardenPlantingRepository: Int,
        private val plantId: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so the cast to T only fits when TestViewModel is requested.
        return TestViewModel(
                plantRepository,
                gardenPlantingRepository,
                plantId) as T
    }
}
