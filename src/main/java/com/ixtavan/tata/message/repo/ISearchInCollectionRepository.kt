/*
 * Declares the collection data source: message search, picture and video search, and removal of
 * entries. Each result comes back as an RxJava Observable, so callers choose threads and when to
 * subscribe.
 */
package com.ixtavan.tata.message.repo

import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.GetCollectionMedia
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.data.vo.SearchInCollectionResponse

import io.reactivex.Observable

interface ISearchInCollectionRepository {
    fun getSearchInCollectionMsg(request: GetSearchInCollectionRequest): Observable<SearchInCollectionResponse>
    fun getSearchInCollectionPicAndVideo(request: GetSearchInCollectionPicRequest): Observable<GetCollectionMedia>
    /**
     * Unlike the two searches, removal gives back the whole HttpResponse wrapper rather than just
     * its data.
     */
    fun removeCollection(bean: CollectionRemoveRequest): Observable<HttpResponse<Any>>
}
