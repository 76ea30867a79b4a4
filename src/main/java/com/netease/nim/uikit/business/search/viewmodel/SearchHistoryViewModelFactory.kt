/*
 * ViewModel factory that hands the repository to the search ViewModel it builds.
 */
package com.netease.nim.uikit.business.search.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.netease.nim.uikit.business.search.repo.IInSessionSearchRepository

/**
 * 建会话内搜索的 ViewModel
 */
class SearchHistoryViewModelFactory(private val repository: IInSessionSearchRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and a SearchHistoryViewModel is always returned, so the unchecked
        // cast only holds when that class is the one requested.
        return SearchHistoryViewModel(repository) as T
    }
}
