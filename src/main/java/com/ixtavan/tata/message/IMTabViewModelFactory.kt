package com.ixtavan.tata.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class IMTabViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return IMTabViewModel() as T
    }
}
