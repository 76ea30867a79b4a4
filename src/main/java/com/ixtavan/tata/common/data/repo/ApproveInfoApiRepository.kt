/*
 * Wraps a lazily built ApproveInfoApi service behind one shared instance; each call sends its
 * request, passes the response through ApiTransformer and gives subscribers only the response's
 * data payload.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.api.ApproveInfoApi
import com.ixtavan.tata.common.data.vo.ApproveInfo
import com.ixtavan.tata.common.data.vo.ApproveInfoRequest
import com.ixtavan.tata.common.data.vo.CommonImageDialogData
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

class ApproveInfoApiRepository {
    companion object {
        /**
         * Built on first access and then reused for every later call.
         */
        val instance: ApproveInfoApiRepository by lazy { ApproveInfoApiRepository() }
    }
    private val approveInfoApi: ApproveInfoApi by lazy { BackendService.instance.createService(
        ApproveInfoApi::class.java
    )}

    fun getApproveInfo(): Observable<ApproveInfo> {
        // The request always carries the fixed value 5, so callers have no way to choose another.
        return approveInfoApi.getApproveInfo(ApproveInfoRequest(5)).compose(ApiTransformer()).map { it.data }
    }

    fun getFloatWindow(): Observable<CommonImageDialogData> {
        return approveInfoApi.getFloatWindow().compose(ApiTransformer()).map { it.data }
    }
}
