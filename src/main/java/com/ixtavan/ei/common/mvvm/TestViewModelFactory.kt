/*
 * Factory that ignores the requested class and builds a TestViewModel from its three stored
 * values, cast to the requested type.
 */
package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TestViewModelFactory(
    private val plantRepository: Int,
    private val gardenPlantingRepository: Int,
    private val plantId: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TestViewModel(plantRepository, gardenPlantingRepository, plantId) as T
    }
}
