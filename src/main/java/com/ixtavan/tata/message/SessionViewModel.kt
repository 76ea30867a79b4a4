/*
 * Thin wrapper over ISessionApiRepository for the multi-push setting. The setter wraps the flag in
 * a MultiPushConfigRequest, and the getter returns the repository's observable unchanged, so
 * subscription and threading are left to callers.
 */
package com.ixtavan.tata.message

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.data.repo.ISessionApiRepository
import com.ixtavan.tata.message.data.vo.MultiPush
import com.ixtavan.tata.message.data.vo.MultiPushConfigRequest

import io.reactivex.Observable

class SessionViewModel(private val sessionApiRepository: ISessionApiRepository) : BaseViewModel() {
    companion object {
        private const val TAG = "ScanLoginViewModel"
    }

    fun setMultiPushConfig(multiPush: Boolean): Observable<HttpResponse<Any>> {
        return sessionApiRepository.setMultiPushConfig(MultiPushConfigRequest(multiPush))
    }

    fun getMultiPushConfig(): Observable<MultiPush> {
        return sessionApiRepository.getMultiPushConfig()
    }
}
