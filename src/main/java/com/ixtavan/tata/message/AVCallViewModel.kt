/*
 * Hands a create-call request straight to the injected repository and returns its SendResult
 * stream unchanged, adding no threading, caching or error handling of its own.
 */
package com.ixtavan.tata.message

import com.ixtavan.tata.common.avcall.AVCallApiRepository
import com.ixtavan.tata.common.avcall.AVCallCreateRequest
import com.ixtavan.tata.common.avcall.SendResult
import com.ixtavan.tata.library.mvvm.BaseViewModel

import io.reactivex.Observable

class AVCallViewModel(private val avCallApi: AVCallApiRepository) : BaseViewModel() {

    fun sendCreateAVCallMsg(avCallCreateRequest: AVCallCreateRequest): Observable<SendResult> {
        return avCallApi.sendCreateAVCallMsg(avCallCreateRequest)
    }


}
