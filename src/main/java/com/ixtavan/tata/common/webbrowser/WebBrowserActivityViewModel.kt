/*
 * View model for the web browser screen. Its single method returns the repository's auth code
 * Observable directly, adding no threading, caching or error handling of its own.
 */
package com.ixtavan.tata.common.webbrowser

import com.ixtavan.tata.common.data.repo.WpsIdApiRepository
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.IxtavanAuthCodeApiRepository
import io.reactivex.Observable

class WebBrowserActivityViewModel(
    private val queryAuthCodeApiRepository: IxtavanAuthCodeApiRepository,
    private val filePreviewApiRepository: WpsIdApiRepository
) : BaseViewModel() {
    fun getIxtavanAuthCode(): Observable<String> {
        return queryAuthCodeApiRepository.getIxtavanAuthCode()
    }
}
