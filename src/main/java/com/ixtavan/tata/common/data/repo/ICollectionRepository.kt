/*
 * Declares adding, listing and removing collection entries as Observables, implemented by
 * CollectionRepository.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.vo.CollectionAddRequest
import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.data.vo.CollectionResult
import com.ixtavan.tata.common.http.HttpResponse
import io.reactivex.Observable

interface ICollectionRepository {
    fun addCollection(bean: CollectionAddRequest): Observable<HttpResponse<Any>>
    /**
     * Page arguments are strings; add and remove return the full response instead of a payload.
     */
    fun getCollection(pageNum: String, pageSize: String): Observable<CollectionResult>
    fun removeCollection(bean: CollectionRemoveRequest): Observable<HttpResponse<Any>>
}
