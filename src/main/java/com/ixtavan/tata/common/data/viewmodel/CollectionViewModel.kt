/*
 * Forwards collection add, paged fetch and remove calls to the ICollectionRepository it is given,
 * returning the repository's Observables directly.
 */
package com.ixtavan.tata.common.data.viewmodel

import com.ixtavan.tata.common.data.vo.CollectionAddRequest
import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.data.vo.CollectionResult
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.mvvm.BaseViewModel
import io.reactivex.Observable

class CollectionViewModel constructor(private val collectionRepo: com.ixtavan.tata.common.data.repo.ICollectionRepository) :
    BaseViewModel() {

    fun addCollection(bean: CollectionAddRequest): Observable<HttpResponse<Any>> {
        return collectionRepo.addCollection(bean)
    }

    fun getCollection(pageNum: String, pageSize: String): Observable<CollectionResult> {
        return collectionRepo.getCollection(pageNum, pageSize)
    }

    fun removeCollection(id: String): Observable<HttpResponse<Any>> {
        // Removal takes a list of ids, so the single id is wrapped in a one-element list. Removing
        // several items through this method needs one call per id.
        val list = mutableListOf<String>()
        list.add(id)
        return collectionRepo.removeCollection(CollectionRemoveRequest(list))
    }

}
