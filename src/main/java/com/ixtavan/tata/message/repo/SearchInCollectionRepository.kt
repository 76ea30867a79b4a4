/*
 * Implements the collection repository over a SearchInCollectionApi service built by
 * BackendService. Every call passes through ApiTransformer. The two searches then unwrap the
 * response's data field, while removal returns the wrapper as is.
 */
package com.ixtavan.tata.message.repo

import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.api.SearchInCollectionApi
import com.ixtavan.tata.message.data.vo.GetCollectionMedia
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.data.vo.SearchInCollectionResponse

import io.reactivex.Observable

class SearchInCollectionRepository : ISearchInCollectionRepository {
    /**
     * Kotlin's default lazy is synchronized, so the service is created once, on first use, even
     * across threads.
     */
    private val collectionApi by lazy {
        BackendService.getInstance().createService(SearchInCollectionApi::class.java)
    }

    companion object {
        /**
         * Shared instance, also created lazily. The constructor stays public, so other instances
         * can still be made.
         */
        val instance: ISearchInCollectionRepository by lazy { SearchInCollectionRepository() }
    }

    override fun removeCollection(bean: CollectionRemoveRequest): Observable<HttpResponse<Any>> {
        return collectionApi.removeCollection(bean)
            .compose(ApiTransformer())
    }

    override fun getSearchInCollectionMsg(request: GetSearchInCollectionRequest): Observable<SearchInCollectionResponse> {
        return collectionApi.getSearchInCollectionMsg(request)
            .compose(ApiTransformer())
            .map {
                // Under RxJava 2, map rejects a null return. If data is null, subscribers get a
                // NullPointerException through onError instead of an item.
                it.data
            }
    }

    override fun getSearchInCollectionPicAndVideo(request: GetSearchInCollectionPicRequest): Observable<GetCollectionMedia> {
        return collectionApi.getSearchInCollectionPicAndVideo(request)
            .compose(ApiTransformer())
            .map { it.data }
    }
}
