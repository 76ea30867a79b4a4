package com.ixtavan.tata.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.common.avcall.AVCallApiRepository

class AVCallViewModelFactory(private val repository: AVCallApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AVCallViewModel(repository) as T
    }
}
