/*
 * Implements ICollectionRepository with a lazily created CollectionApi service exposed through one
 * shared instance. Listing wraps the page arguments in a request and returns only the data
 * payload. Adding and removing keep the full HttpResponse after ApiTransformer.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.api.CollectionApi
import com.ixtavan.tata.common.data.vo.CollectionAddRequest
import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.data.vo.CollectionResult
import com.ixtavan.tata.common.data.vo.CollectionResultRequest
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

class CollectionRepository : ICollectionRepository {
    companion object {
        /**
         * Renaming the JVM getter to instance() keeps it from clashing with the getInstance()
         * function below, which gives Java callers a static accessor to the same object.
         */
        @get:JvmName("instance")
        val instance: ICollectionRepository by lazy { CollectionRepository() }

        @JvmStatic
        fun getInstance() = instance
    }

    private val collectionApi: CollectionApi by lazy { BackendService.instance.createService(CollectionApi::class.java) }

    override fun addCollection(bean: CollectionAddRequest): Observable<HttpResponse<Any>> {
        return collectionApi.addCollection(bean).compose(ApiTransformer())
    }

    override fun getCollection(pageNum: String, pageSize: String): Observable<CollectionResult> {
        // Page number and size are passed on as strings without any checks, and only the data
        // payload of the response reaches subscribers.
        return collectionApi.getCollection(CollectionResultRequest(pageNum, pageSize)).compose(ApiTransformer())
            .map { it.data }
    }

    override fun removeCollection(bean: CollectionRemoveRequest): Observable<HttpResponse<Any>> {
        return collectionApi.removeCollection(bean).compose(ApiTransformer())
    }
}
