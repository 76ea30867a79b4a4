/*
 * Implements the in-session search contract by forwarding each request to the matching
 * InSessionSearchApi call. Each method applies ApiTransformer to the response stream and then maps
 * each response to its data field, so callers get the payload alone. A lazily created shared
 * instance is exposed through the companion object. The API proxy is also created lazily, on the
 * first method call.
 */
package com.netease.nim.uikit.business.search.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.netease.nim.uikit.business.search.api.InSessionSearchApi
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.SessionMemberBean

import io.reactivex.Observable

class InSessionSearchRepository : IInSessionSearchRepository {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads of instance get the
         * same object.
         */
        private val instanceHolder = lazy { InSessionSearchRepository() }
        val instance: InSessionSearchRepository by instanceHolder
    }

    /**
     * Created by BackendService on first use by any method below, not when the repository is
     * constructed.
     */
    private val searchHistoryApi by lazy {
        BackendService.instance.createService(InSessionSearchApi::class.java)
    }

    override fun getSessionMemberList(request: GetSessionMemberRequest): Observable<List<SessionMemberBean>> {
        // ApiTransformer runs before map, so it.data is read from what the transformer emits; all
        // four methods follow this order.
        return searchHistoryApi.getSessionMemberList(request).compose(ApiTransformer()).map { it.data }
    }

    override fun getSessionChattingRecordList(request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecord> {
        return searchHistoryApi.getSessionChattingRecordList(request).compose(ApiTransformer()).map { it.data }
    }

    override fun getVisionChattingRecordList(request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecord> {
        return searchHistoryApi.getVisionChattingRecordList(request).compose(ApiTransformer()).map { it.data }
    }

    override fun getSessionChattingImageList(request: GetSessionImageRequest): Observable<GetSessionMedia> {
        return searchHistoryApi.getSessionChattingImageList(request).compose(ApiTransformer()).map { it.data }
    }
}
