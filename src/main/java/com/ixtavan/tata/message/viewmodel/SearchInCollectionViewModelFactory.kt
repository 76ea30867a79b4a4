package com.ixtavan.tata.message.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.repo.ISearchInCollectionRepository

class SearchInCollectionViewModelFactory(private val repository: ISearchInCollectionRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchInCollectionViewModel(repository) as T
    }
}
