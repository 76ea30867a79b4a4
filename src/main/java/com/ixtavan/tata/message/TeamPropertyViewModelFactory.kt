package com.ixtavan.tata.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.common.data.repo.ITeamApiRepository

class TeamPropertyViewModelFactory(private val repository: ITeamApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TeamPropertyViewModel(repository) as T
    }
}
