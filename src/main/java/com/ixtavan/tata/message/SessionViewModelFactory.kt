package com.ixtavan.tata.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.data.repo.ISessionApiRepository

class SessionViewModelFactory(private val repository: ISessionApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SessionViewModel(repository) as T
    }
}
