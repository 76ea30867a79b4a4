/*
 * Builds WebBrowserActivityViewModel from the two repositories it is given, because the default
 * ViewModelProvider cannot supply constructor arguments.
 */
package com.ixtavan.tata.common.webbrowser

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.common.data.repo.WpsIdApiRepository
import com.ixtavan.tata.message.data.repo.IxtavanAuthCodeApiRepository

class WebBrowserActivityViewModelFactory(
    private val queryAuthCodeApiRepository: IxtavanAuthCodeApiRepository,
    private val filePreviewApiRepository: WpsIdApiRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every request gets this view model, whatever modelClass asks for, because the cast to T
        // is unchecked.
        return WebBrowserActivityViewModel(queryAuthCodeApiRepository, filePreviewApiRepository) as T
    }
}
