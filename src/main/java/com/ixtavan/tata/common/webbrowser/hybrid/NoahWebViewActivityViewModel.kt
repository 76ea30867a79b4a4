/*
 * ViewModel for the Noah web view activity; getIxtavanAuthCode hands back the repository's auth
 * code Observable unchanged, so subscribing and disposing are up to the caller.
 */
package com.ixtavan.tata.common.webbrowser.hybrid

import com.ixtavan.tata.common.data.repo.WpsIdApiRepository
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.IxtavanAuthCodeApiRepository

import io.reactivex.Observable

class NoahWebViewActivityViewModel(
    private val queryAuthCodeApiRepository: IxtavanAuthCodeApiRepository,
    private val filePreviewApiRepository: WpsIdApiRepository
) : BaseViewModel() {
    fun getIxtavanAuthCode(): Observable<String> {
        return queryAuthCodeApiRepository.getIxtavanAuthCode()
    }
}
