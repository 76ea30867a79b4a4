/*
 * Lets a ViewModelProvider create CollectionViewModel by supplying the repository its constructor
 * needs.
 */
package com.ixtavan.tata.common.data.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.common.data.repo.ICollectionRepository

class CollectionViewModelFactory(
    private val collectionRepository: ICollectionRepository
) : ViewModelProvider.Factory {
    /**
     * Builds CollectionViewModel over the given repository, whatever modelClass asks for.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CollectionViewModel(collectionRepository) as T
    }
}
