package com.ixtavan.tata.common.batch

import com.ixtavan.tata.common.http.SameThreadApiTransformer
import com.ixtavan.tata.library.http.BackendService

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class BatchRepo {

    /**
     * The Retrofit service is created on first use rather than when the repo is constructed.
     */
    private val api by lazy {
        BackendService.getInstance().createService(BatchApi::class.java)
    }

    companion object {
        @JvmStatic
        val instance by lazy { BatchRepo() }
    }

    /**
     * Runs the request on the io scheduler and applies SameThreadApiTransformer, whose map stays
     * on that io thread, before unwrapping the envelope's data.
     */
    fun batchRun(request: BatchRequest): Observable<BatchResponseData> {
        return api.batchRun(request)
                .subscribeOn(Schedulers.io())
                .compose(SameThreadApiTransformer())
                .map { it.data }
    }
}
