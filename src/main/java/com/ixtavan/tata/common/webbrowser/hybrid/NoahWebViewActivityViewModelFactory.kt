/*
 * Builds NoahWebViewActivityViewModel from the two repositories it is given. create ignores the
 * requested class and always returns that view model, so the cast holds only when
 * NoahWebViewActivityViewModel is requested.
 */
package com.ixtavan.tata.common.webbrowser.hybrid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.tata.common.data.repo.WpsIdApiRepository
import com.ixtavan.tata.message.data.repo.IxtavanAuthCodeApiRepository

class NoahWebViewActivityViewModelFactory(
    private val queryAuthCodeApiRepository: IxtavanAuthCodeApiRepository,
    private val filePreviewApiRepository: WpsIdApiRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return NoahWebViewActivityViewModel(queryAuthCodeApiRepository, filePreviewApiRepository) as T
    }
}
