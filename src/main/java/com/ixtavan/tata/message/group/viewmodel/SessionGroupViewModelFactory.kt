package com.ixtavan.tata.message.group.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.data.repo.ISessionGroupApiRepository

class SessionGroupViewModelFactory(private val repository: ISessionGroupApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SessionGroupViewModel(repository) as T
    }
}
